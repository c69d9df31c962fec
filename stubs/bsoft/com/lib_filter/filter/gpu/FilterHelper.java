// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): makes the blend filter of an
// overlay and renders a picture through a filter.
package bsoft.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import bsoft.com.lib_filter.filter.callback.BitmapCallback;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class FilterHelper {

    public static BlendFilters.MixFilter createFilter(Context context, BlendFilters.Mode mode, Bitmap overlay) {
        return new BlendFilters.MixFilter(mode, overlay);
    }

    public static void applyFilter(Bitmap source, ImageFilter filter, BitmapCallback callback) {
        FilterRenderer.render(source, filter, callback);
    }
}
