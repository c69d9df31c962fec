// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): receives a rendered picture.
package bsoft.com.lib_filter.filter.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
