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

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }

    private static float getDensity(Context context) {
        // Density comes from the horizontal physical dpi over 160, not from the display's logical
        // density. For example, xdpi 320 gives 2.0, so dpToPx(10) is 20.
        return context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int dimensionToPixels(int dimension, float val) {

        // Uses the system display metrics rather than a context's, and the cast truncates toward
        // zero.
        return (int) TypedValue.applyDimension(dimension, val, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }
}
