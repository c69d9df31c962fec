// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): reads a picture from the app's
// assets; null when it cannot be read.
package bsoft.com.lib_filter.filter.gpu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapUtils {

    public static Bitmap getBitmapFromAsset(Resources resources, String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
