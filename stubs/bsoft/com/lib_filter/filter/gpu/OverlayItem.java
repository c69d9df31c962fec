// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): a row of an overlay list, shown
// by its picture.
package bsoft.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

public interface OverlayItem {
    Bitmap getBitmap();
}
