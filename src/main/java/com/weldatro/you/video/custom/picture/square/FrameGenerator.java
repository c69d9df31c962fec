/*
 * Makes the square's background by blurring a shrunken copy of the photo and scaling the result
 * back to the photo's size. cropBitmap is a separate helper that cuts a rectangle out and can
 * recycle the source.
 */
package com.weldatro.you.video.custom.picture.square;

import android.graphics.Bitmap;

import bsoft.com.lib_scrapbook.blur.BlurUtils;

/**
 * Makes the square's background from the photo: a blurred copy of it.
 */
public class FrameGenerator {
    /**
     * Longest side of the reduced copy that is blurred before it is scaled back up.
     */
    private static final int WORK_SIZE = 200;

    /**
     * A blurred copy of source at source's size, softer as amount grows (the blur sliders give
     * 1 to 100). There is one kind of frame, so frameId picks nothing. Null without a source.
     */
    public Bitmap createFrame(Bitmap source, int frameId, int amount) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Example: 1000x800 gives scale 0.2 and a 200x160 copy; a source already within 200 pixels
        // keeps scale 1.
        float scale = Math.min(1f, (float) WORK_SIZE / Math.max(source.getWidth(), source.getHeight()));
        // The floor of 1 keeps a very thin picture from scaling to a zero-pixel side, which
        // createScaledBitmap rejects.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // amount 100 gives 50, and amount 1 would give 0 so it is raised to 1.
        Bitmap blurred = BlurUtils.blur(small, Math.max(1, amount / 2), small != source);
        // The upscale to the source's size softens the blur further.
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * How many kinds of frame createFrame makes.
     */
    public int getFrameCount() {
        // Always 1, matching the single kind of frame createFrame makes.
        return 1;
    }

    /**
     * The given area of source as a new bitmap; source is recycled when asked and not returned.
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, boolean recycleSource) {
        Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
        // The identity check keeps a source that createBitmap returned unchanged from being
        // recycled while it is the result.
        if (recycleSource && cropped != source) {
            source.recycle();
        }
        return cropped;
    }
}
