/*
 * Renders its text into an ALPHA_8 mask sized from the font metrics, padding and text size. update
 * rebuilds that mask whenever the text, typeface, size or padding change. Colour and shader live
 * only on the paint and are applied at draw time, so changing them needs no rebuild. The
 * constructor builds the first mask from an empty text, reading density from the collage view's
 * resources.
 */
package com.weldatro.you.video.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A text layer. Its bitmap is an alpha mask of the text, so whoever draws it (the CollageView,
 * or the square editor when saving) colours it with the paint getPaint() returns: its colour,
 * or its pattern shader when one is set. Text size and padding are in dp.
 */
public class TextItem extends CollageItem {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float textSize = 22;
    private float padding = 0;
    private Bitmap bitmap;

    public TextItem(CollageView collageView) {
        super(collageView);
        paint.setTypeface(Typeface.DEFAULT);
        update();
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        update();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        update();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        update();
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
        update();
    }

    /**
     * Redraws the mask, keeping the layer's centre where it stands when the mask changes size.
     * An empty text keeps half a letter's width, so the layer can still be seen and touched.
     */
    void update() {
        float density = collageView.getResources().getDisplayMetrics().density;
        TextPaint maskPaint = new TextPaint(paint);
        // The mask keeps only coverage, so the shader and colour are dropped from this copy and
        // the layer's own paint is left as it is.
        maskPaint.setShader(null);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setTextSize(textSize * density);
        float pad = padding * density;
        Paint.FontMetrics metrics = maskPaint.getFontMetrics();
        // For example, at density 2 with size 22 and no padding, the text size is 44 px and an
        // empty text gets a width of ceil(22) = 22 px.
        int width = (int) Math.ceil(Math.max(maskPaint.measureText(text), maskPaint.getTextSize() / 2) + 2 * pad);
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * pad);
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        // The ascent is negative, so a baseline at pad minus the ascent makes the tallest glyphs
        // start at the padding.
        new Canvas(mask).drawText(text, pad, pad - metrics.ascent, maskPaint);
        if (bitmap != null) {
            // Pre-translating in bitmap space by half the size change keeps the centre still: a
            // mask that grows from 100 to 140 px wide shifts by -20 px.
            matrix.preTranslate((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - height) / 2f);
        }
        bitmap = mask;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
