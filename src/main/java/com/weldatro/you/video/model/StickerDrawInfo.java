/*
 * Carries one sticker layer's bitmap, matrix and opacity to the code that draws the saved picture.
 * The values are fixed at construction, but the bitmap and matrix are held by reference, so later
 * changes to them show through.
 */
package com.weldatro.you.video.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker layer as the saved picture draws it: its bitmap, its matrix scaled to the picture,
 * and the opacity (0 to 255) it is drawn with.
 */
public class StickerDrawInfo {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int opacity;

    public StickerDrawInfo(Bitmap bitmap, Matrix matrix, int opacity) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.opacity = opacity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getOpacity() {
        return opacity;
    }
}
