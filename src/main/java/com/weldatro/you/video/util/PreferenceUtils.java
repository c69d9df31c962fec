/*
 * Thin wrappers over the default shared preferences for strings, floats, longs, ints and booleans.
 * Each getter returns the stored value or the caller's default, and each setter writes one key
 * with commit and returns whether that write succeeded. No state is kept between calls; every call
 * looks the preferences up afresh.
 */
package com.weldatro.you.video.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /**
     * Returns null both when the key is absent and when null was stored under it.
     */
    public static String getString(Context context, String key) {
        String result = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            // Like the other getters, this throws ClassCastException if the key holds a value of
            // another type.
            result = sharedPrefs.getString(key, null);
        }
        return result;
    }

    public static String getString(Context context, String key, String defValueStr) {
        String result = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            result = sharedPrefs.getString(key, defValueStr);
        }
        return result;
    }

    public static boolean setString(Context context, String key, String v) {
        boolean result = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null or empty key is refused and false returned without touching storage; the other
        // setters have no such check.
        if (sharedPrefs != null && (key != null && !key.isEmpty())) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Storing null here removes the key, per the Editor contract.
            editor.putString(key, v);
            // commit writes synchronously on the calling thread and returns false if the write
            // failed, which is the value passed back.
            result = editor.commit();
        }
        return result;
    }


    public static float getFloat(Context context, String key, float defValueFloat) {
        float result = defValueFloat;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            result = sharedPrefs.getFloat(key, defValueFloat);
        }
        return result;
    }

    /**
     * A later read of this key must ask for a float; getInt on it would throw ClassCastException.
     */
    public static boolean setFloat(Context context, String key, float v) {
        boolean result = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putFloat(key, v);
            result = editor.commit();
        }
        return result;
    }


    /**
     * Longs and ints are stored as distinct types, so a value put with setInt must be read with
     * getInt, not getLong.
     */
    public static long getLong(Context context, String key, long defValueLong) {
        long result = defValueLong;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            result = sharedPrefs.getLong(key, defValueLong);
        }
        return result;
    }

    public static boolean setLong(Context context, String key, long v) {
        boolean result = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(key, v);
            result = editor.commit();
        }
        return result;
    }


    public static int getInt(Context context, String key, int defValueInt) {
        int result = defValueInt;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            result = sharedPrefs.getInt(key, defValueInt);
        }
        return result;
    }

    /**
     * Each setter commits at once, so several calls in a row each perform their own write.
     */
    public static boolean setInt(Context context, String key, int v) {
        boolean result = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(key, v);
            result = editor.commit();
        }
        return result;
    }

    public static boolean getBoolean(Context context, String key, boolean defValueBoolean) {
        boolean result = defValueBoolean;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            result = sharedPrefs.getBoolean(key, defValueBoolean);
        }
        return result;
    }

    public static boolean setBoolean(Context context, String key, boolean v) {
        boolean result = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(key, v);
            result = editor.commit();
        }
        return result;
    }
}
