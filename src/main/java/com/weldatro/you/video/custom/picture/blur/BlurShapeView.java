/*
 * Blurs a picture everywhere except a sharp shape centred on it. setImage stores the picture and
 * wraps it in a BitmapShader; setImage and setIntensity both call blur(), which frees the previous
 * blurred copy and makes a new one. Drawing has two steps: first the blurred copy, then the shape
 * filled through the shader, so the shape shows the original pixels. onDraw only scales the canvas
 * before calling drawOnCanvas, so the same code serves the screen and full-size export. The view
 * owns only the blurred copy; the source stays the caller's.
 */
package com.weldatro.you.video.custom.picture.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import bsoft.com.lib_scrapbook.blur.BlurUtils;

/**
 * Shows a picture blurred everywhere but inside a shape centred on it, where it stays sharp. Shapes
 * 1 to 10 match the icons blur/blur_icon/blur_1..10.png: circle, square, triangle, diamond,
 * pentagon, hexagon, star, wide oval, cross, octagon. The view draws the picture at the scale it
 * was given; {@link #drawOnCanvas} draws it at the picture's own size.
 */
public class BlurShapeView extends View {
    /** The intensity slider's start value: the slider sends nothing until it is released. */
    private static final int DEFAULT_INTENSITY = 70;
    /** The shape's width as a share of the picture's shorter side. */
    private static final float SHAPE_SIZE = 0.6f;

    /**
     * Bitmap filtering smooths the blurred copy when the canvas is scaled; anti-aliasing softens
     * the shape's edge.
     */
    private final Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint sharpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private Bitmap blurred;
    /**
     * Applied only in onDraw; 0 shrinks everything to nothing on screen.
     */
    private float scale;
    /**
     * 1 and any value outside 2 to 10 draw the default circle.
     */
    private int shape = 1;
    private int intensity = DEFAULT_INTENSITY;

    public BlurShapeView(Context context) {
        super(context);
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    /** The picture and the scale it is shown at; (null, 0) clears it. */
    public void setImage(Bitmap bitmap, float scale) {
        source = bitmap;
        this.scale = scale;
        // The shader samples the source in its own pixel coordinates, matching the picture-space
        // path in shapePath, so the sharp pixels line up exactly over the blurred ones.
        sharpPaint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        blur();
    }

    /** Blurs again with the intensity, 0 (none) to 100 (a radius of 25 pixels of the picture). */
    public void setIntensity(int intensity, Context context) {
        this.intensity = intensity;
        blur();
    }

    private void blur() {
        // Called first so the old blurred copy is recycled before the new one replaces it,
        // including when the image is cleared.
        release();
        if (source != null) {
            // Integer division sets the blur: 70 gives 17, 100 gives 25, and 0 to 3 give 0.
            blurred = BlurUtils.blur(source, intensity / 4, false);
        }
        invalidate();
    }

    /** Draws the blurred picture with its sharp shape, at the picture's size. */
    public void drawOnCanvas(Canvas canvas) {
        // Draws nothing until a picture is set and blurred.
        if (source == null || blurred == null) {
            return;
        }
        canvas.drawBitmap(blurred, 0, 0, blurPaint);
        // The path is rebuilt on each draw, so shape changes need only invalidate().
        canvas.drawPath(shapePath(source.getWidth(), source.getHeight()), sharpPaint);
    }

    /** Frees the blurred copy; the picture itself belongs to the caller. */
    public void release() {
        if (blurred != null && !blurred.isRecycled()) {
            blurred.recycle();
        }
        blurred = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The scale maps picture pixels to view pixels; save and restore keep it from leaking into
        // later drawing.
        canvas.scale(scale, scale);
        drawOnCanvas(canvas);
        canvas.restore();
    }

    private Path shapePath(int width, int height) {
        Path path = new Path();
        switch (shape) {
            case 2:
                // Half-side 0.8 on the unit scale, so the square's area stays close to the unit
                // circle's.
                path.addRect(-0.8f, -0.8f, 0.8f, 0.8f, Path.Direction.CW);
                break;
            case 3:
                // A start of -90 degrees puts the first corner straight up, since screen y grows
                // downward.
                addPolygon(path, 3, 1f, -90);
                break;
            case 4:
                addPolygon(path, 4, 1f, -90);
                break;
            case 5:
                addPolygon(path, 5, 1f, -90);
                break;
            case 6:
                // A start of 0 puts corners at left and right, leaving flat edges at top and
                // bottom.
                addPolygon(path, 6, 1f, 0);
                break;
            case 7:
                // Ten corners alternating radius 1 and 0.45 give a five-pointed star.
                addPolygon(path, 10, 0.45f, -90);
                break;
            case 8:
                path.addOval(new RectF(-1f, -0.6f, 1f, 0.6f), Path.Direction.CW);
                break;
            case 9:
                path.addRect(-1f, -0.3f, 1f, 0.3f, Path.Direction.CW);
                path.addRect(-0.3f, -1f, 0.3f, 1f, Path.Direction.CW);
                break;
            case 10:
                // Corners at 22.5, 67.5 and so on degrees, so the octagon has flat edges top,
                // bottom and sides.
                addPolygon(path, 8, 1f, 22.5f);
                break;
            default:
                path.addCircle(0, 0, 1f, Path.Direction.CW);
                break;
        }
        // Shapes are built on a unit scale (radius 1) and then resized. Example: a 1000x800
        // picture gives half = 0.6*800/2 = 240, so a circle of radius 240 centred at (500, 400).
        float half = SHAPE_SIZE * Math.min(width, height) / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(half, half);
        // postTranslate runs after the scale, so the centre offset is not itself scaled.
        matrix.postTranslate(width / 2f, height / 2f);
        path.transform(matrix);
        return path;
    }

    /** A polygon on the unit circle; odd corners sit at radius inner (below 1 for a star). */
    private static void addPolygon(Path path, int corners, float inner, float startDegrees) {
        for (int i = 0; i < corners; i++) {
            // 360.0 forces double division; 360 * i / corners in ints would round angles down.
            double angle = Math.toRadians(startDegrees + 360.0 * i / corners);
            float radius = i % 2 == 1 ? inner : 1f;
            float x = (float) (radius * Math.cos(angle));
            float y = (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
