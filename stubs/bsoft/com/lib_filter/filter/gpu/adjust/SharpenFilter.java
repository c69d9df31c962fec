// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): sharpen, on the CPU. Each pixel
// is pushed away from the mean of its four neighbours (0 leaves the picture as it is); the two factors are the
// neighbours' distance in pixels across and down.
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.Color;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class SharpenFilter extends ImageFilter {
    private float sharpness;
    private final int stepX;
    private final int stepY;

    public SharpenFilter(float sharpness, float widthFactor, float heightFactor) {
        this.sharpness = sharpness;
        this.stepX = Math.max(1, Math.round(widthFactor));
        this.stepY = Math.max(1, Math.round(heightFactor));
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = pixelsOf(source);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int left = in[y * w + Math.max(0, x - stepX)], right = in[y * w + Math.min(w - 1, x + stepX)];
                int up = in[Math.max(0, y - stepY) * w + x], down = in[Math.min(h - 1, y + stepY) * w + x];
                out[y * w + x] = Color.argb(Color.alpha(c),
                        sharpen(Color.red(c), Color.red(left) + Color.red(right) + Color.red(up) + Color.red(down)),
                        sharpen(Color.green(c), Color.green(left) + Color.green(right) + Color.green(up) + Color.green(down)),
                        sharpen(Color.blue(c), Color.blue(left) + Color.blue(right) + Color.blue(up) + Color.blue(down)));
            }
        }
        return bitmapOf(out, w, h);
    }

    private int sharpen(int centre, int neighbourSum) {
        return clamp(centre * (1 + 4 * sharpness) - neighbourSum * sharpness);
    }
}
