// Stand-in for the maker's scrapbook library (bsoft.com.lib_scrapbook, not served): picture sizing.
package bsoft.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;

public class LayoutUtils {

    /** The picture scaled to fit inside maxWidth by maxHeight, keeping its proportions; null stays null. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
