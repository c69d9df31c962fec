// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): saturation, on the CPU.
// 0 gives grey, 1 leaves the picture as it is, above 1 strengthens the colours.
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class SaturationFilter extends ImageFilter {
    private float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return applyMatrix(source, matrix);
    }
}
