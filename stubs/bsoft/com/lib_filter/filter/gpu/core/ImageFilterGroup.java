// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): a chain of filters, applied in
// list order on the CPU.
package bsoft.com.lib_filter.filter.gpu.core;

import android.graphics.Bitmap;

import java.util.List;

public class ImageFilterGroup extends ImageFilter {
    private final List<ImageFilter> filters;

    public ImageFilterGroup(List<ImageFilter> filters) {
        this.filters = filters;
    }

    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    public List<ImageFilter> getFilters() {
        return filters;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        for (ImageFilter filter : filters) {
            result = filter.apply(result);
        }
        return result;
    }
}
