// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): its bitmap helper.
package bsoft.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

public class GpuUtils {

    public static class BitmapUtils {
        /** Frees the bitmap's pixels; it must not be used afterwards. */
        public static void release(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
