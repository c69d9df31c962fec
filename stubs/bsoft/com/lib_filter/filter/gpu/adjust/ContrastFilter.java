// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): contrast, on the CPU.
// Each channel moves away from (above 1) or towards (below 1) mid-grey: (c - 0.5) * contrast + 0.5.
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class ContrastFilter extends ImageFilter {
    private float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float add = 127.5f * (1 - contrast);
        return applyMatrix(source, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, add,
                0, contrast, 0, 0, add,
                0, 0, contrast, 0, add,
                0, 0, 0, 1, 0}));
    }
}
