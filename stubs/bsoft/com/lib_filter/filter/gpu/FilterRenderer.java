// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): renders a picture through a
// filter off screen (here on the CPU, on the calling thread) and hands a new bitmap to the callback.
package bsoft.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

import bsoft.com.lib_filter.filter.callback.BitmapCallback;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class FilterRenderer {

    public static void render(Bitmap source, ImageFilter filter, BitmapCallback callback) {
        callback.onBitmapReady(filter == null ? source.copy(Bitmap.Config.ARGB_8888, true) : filter.apply(source));
    }
}
