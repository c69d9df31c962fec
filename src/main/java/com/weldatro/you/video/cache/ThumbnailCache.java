/*
 * Two static Bitmap fields shared across the process; this class neither sets nor clears them.
 */
package com.weldatro.you.video.cache;

import android.graphics.Bitmap;

public class ThumbnailCache {

    public static Bitmap placeholder;
    public static Bitmap thumbnail;

}
