// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): brightness, on the CPU.
// Adds the value (-1..1, 0 leaves the picture as it is) to red, green and blue.
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class BrightnessFilter extends ImageFilter {
    private float brightness;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float add = brightness * 255;
        return applyMatrix(source, new ColorMatrix(new float[]{
                1, 0, 0, 0, add,
                0, 1, 0, 0, add,
                0, 0, 1, 0, add,
                0, 0, 0, 1, 0}));
    }
}
