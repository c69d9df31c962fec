/*
 * Has the system media scanner index one file so it appears in other apps; null type and callback
 * let the scanner infer the type and report nothing back.
 */
package com.weldatro.you.video.cache;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the system media scanner to index a file.
 */
public class MediaScanner {
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
