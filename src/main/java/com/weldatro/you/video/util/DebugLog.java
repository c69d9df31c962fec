/*
 * Routes debug and error logging through one flag, so nothing is written while it is off. log uses
 * the fixed tag, while the other two take a tag on each call.
 */
package com.weldatro.you.video.util;

import android.util.Log;

import com.weldatro.you.video.MyApplication;

/**
 * Log wrappers that stay silent unless MyApplication.DEBUG is set.
 */
public class DebugLog {
    private static final String TAG = "ReverseVideo";

    public static void log(String message) {
        logWithTag(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
