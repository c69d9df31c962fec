// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): hue, on the CPU. Turns every
// colour's hue by the given degrees while keeping its luminance (0 leaves the picture as it is).
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class HueFilter extends ImageFilter {
    private float hue;

    public HueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return applyMatrix(source, new ColorMatrix(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
