/*
 * Converts between dp and pixels using a context's display density, and reports the default
 * display's width in pixels.
 */
package com.weldatro.you.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

public class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 and so 5.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    /**
     * At density 1.5, 4 px gives 2.67, rounded to 3, and 3 dp maps back to 5 px, so a round trip
     * can drift.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }

    private static float getDensity(Context context) {
        // The display's logical density, as the system scales dp. For example, 2.0 makes
        // dpToPx(10) 20.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dimensionToPixels(int dimension, float val) {

        // Uses the system resources' metrics rather than a context's, and the cast truncates, so
        // 10.9 becomes 10.
        return (int) TypedValue.applyDimension(dimension, val, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }
}
