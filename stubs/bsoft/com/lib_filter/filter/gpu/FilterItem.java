// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): a filter offered by a
// FilterSource, with its name. A plain filter has no picture of its own.
package bsoft.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class FilterItem implements OverlayItem {
    private final String name;
    private final ImageFilter filter;

    public FilterItem(String name, ImageFilter filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public ImageFilter getFilter() {
        return filter;
    }
}
