/*
 * A layer that draws a given bitmap through its matrix at a set alpha. addItem, hit tests and
 * drawing all read the bitmap's size, so the bitmap is set before the layer is used.
 */
package com.weldatro.you.video.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture layer, drawn at its opacity, 0 to 255.
 */
public class StickerItem extends CollageItem {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    /**
     * Starts slightly below fully opaque, at 225 of 255.
     */
    private int opacity = 225;

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Moves the layer by dx, dy pixels; direction (1 left, 2 right, 3 up, 4 down) only names it.
     */
    public void move(int direction, int dy, int dx) {
        // Only the two offsets are used, posted onto the matrix in view pixels; direction plays no
        // part.
        translate(dx, dy);
    }

    @Override
    void draw(Canvas canvas) {
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
