package com.weldatro.you.video.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker layer as the saved picture draws it: its bitmap, its matrix scaled to the picture,
 * and the opacity (0 to 255) it is drawn with, which the square editor reads as getRotation().
 */
public class StickerDrawInfo {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int rotation;

    public StickerDrawInfo(Bitmap bitmap, Matrix matrix, int rotation) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.rotation = rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }
}
