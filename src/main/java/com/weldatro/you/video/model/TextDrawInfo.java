/*
 * Carries one text layer's mask, matrix and paint to the code that draws the saved picture. The
 * fields are fixed at construction, but each object is kept by reference, so later changes to the
 * paint or matrix show when it is drawn.
 */
package com.weldatro.you.video.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text layer as the saved picture draws it: its text mask, its matrix scaled to the picture,
 * and the paint whose colour, typeface and pattern shader colour the mask.
 */
public class TextDrawInfo {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    public TextDrawInfo(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
