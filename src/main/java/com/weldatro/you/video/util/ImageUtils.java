/*
 * Sizes a square bitmap from the heap still free.
 */
package com.weldatro.you.video.util;

/**
 * Sizes for bitmaps made at run time.
 */
public final class ImageUtils {

    /**
     * The largest side, not above maxSize, of a square ARGB_8888 bitmap that takes at most a
     * quarter of the heap still free.
     */
    public static int limitSize(int maxSize) {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // Four bytes a pixel times four for the quarter: 64 MiB free is 67108864 bytes, /16 gives
        // 4194304, and its root is 2048.
        int side = (int) Math.sqrt(free / 16.0);
        return Math.max(1, Math.min(maxSize, side));
    }
}
