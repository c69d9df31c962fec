/*
 * Holds one layer's placement as a Matrix from bitmap pixels to view coordinates, while subclasses
 * supply the bitmap and draw it with that matrix. rotate, scale and translate post their changes
 * onto the matrix, so each acts in view coordinates on top of what is already there. getCentre,
 * getCorners and contains map through the same matrix, for pivots, the selection frame and hit
 * tests. The CollageView reads the listener field to report touches and typing.
 */
package com.weldatro.you.video.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * One layer of a CollageView: a bitmap placed on the view by its matrix. Moves, turns and scales
 * act on the matrix, turning and scaling about the layer's centre.
 */
public abstract class CollageItem {

    public enum ItemType {
        STICKER, TEXT
    }

    /**
     * What the CollageView tells about a layer, as the user touches it or types into it.
     */
    public interface CollageListener {
        void onKeyboardDismiss(CollageItem item);

        void onLayerTapped(CollageItem item);

        void onLayerTouched(CollageItem item);

        /**
         * touch is true when the finger moved the layer before it was let go, false for a tap.
         */
        void onLayerSelected(CollageItem item, boolean touch);

        void onLayerDeselected(CollageItem item);
    }

    protected final CollageView collageView;
    /**
     * Starts as identity; CollageView.addItem sets its scale and position when the layer is added.
     */
    protected final Matrix matrix = new Matrix();
    protected CollageListener listener;

    public CollageItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract ItemType getType();

    public abstract Bitmap getBitmap();

    abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(CollageListener listener) {
        this.listener = listener;
    }

    public void rotate(float degrees) {
        float[] centre = getCentre();
        // The pivot is the mapped bitmap centre, so the layer turns in place instead of about the
        // view's origin; scale uses the same pivot.
        matrix.postRotate(degrees, centre[0], centre[1]);
    }

    public void scale(float factor) {
        float[] centre = getCentre();
        matrix.postScale(factor, factor, centre[0], centre[1]);
    }

    void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * The centre of the bitmap in view coordinates.
     */
    float[] getCentre() {
        Bitmap bitmap = getBitmap();
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        // mapPoints overwrites the array in place, turning bitmap pixels into view coordinates.
        matrix.mapPoints(centre);
        return centre;
    }

    /**
     * The four corners of the bitmap in view coordinates, clockwise from top left.
     */
    float[] getCorners() {
        Bitmap bitmap = getBitmap();
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and such a layer never counts as touched.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        Bitmap bitmap = getBitmap();
        // The point is tested in bitmap pixels with the edges included, so a 100x50 bitmap
        // contains the mapped point (100, 0) but not (100.5, 0).
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
