// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): exposure, on the CPU.
// Multiplies red, green and blue by 2 to the power of the value in stops (0 leaves the picture as it is).
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class ExposureFilter extends ImageFilter {
    private float exposure;

    public ExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float scale = (float) Math.pow(2, exposure);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return applyMatrix(source, matrix);
    }
}
