// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): a filter that blends an overlay
// picture from the app's assets over the photo. The overlay is read when first asked for.
package bsoft.com.lib_filter.filter.gpu;

import android.content.res.Resources;
import android.graphics.Bitmap;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;
import bsoft.com.lib_filter.filter.gpu.util.AssetBitmapUtils;

public class OverlayFilterItem extends FilterItem {
    private final Resources resources;
    private final String assetPath;
    private final BlendFilters.Mode filterType;
    private Bitmap overlay;

    public OverlayFilterItem(Resources resources, String assetPath, BlendFilters.Mode filterType) {
        super(assetPath.substring(assetPath.lastIndexOf('/') + 1, assetPath.lastIndexOf('.')), null);
        this.resources = resources;
        this.assetPath = assetPath;
        this.filterType = filterType;
    }

    public Bitmap getOverlayBitmap() {
        if (overlay == null) {
            overlay = AssetBitmapUtils.getBitmapFromAsset(resources, assetPath);
        }
        return overlay;
    }

    public BlendFilters.Mode getFilterType() {
        return filterType;
    }

    @Override
    public Bitmap getBitmap() {
        return getOverlayBitmap();
    }

    @Override
    public ImageFilter getFilter() {
        return FilterHelper.createFilter(null, filterType, getOverlayBitmap());
    }
}
