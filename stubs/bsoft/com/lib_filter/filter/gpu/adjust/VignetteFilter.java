// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): vignette, on the CPU. Darkens
// towards the edges, by the amount (0 leaves the picture as it is) at the end radius and beyond; radii are
// fractions of the distance from the centre to a corner.
package bsoft.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.Color;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class VignetteFilter extends ImageFilter {
    private float amount;
    private final float end;

    public VignetteFilter(float amount, float end) {
        this.amount = amount;
        this.end = end;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
        float corner = (float) Math.max(1, Math.hypot(cx, cy));
        int[] pixels = pixelsOf(source);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = Math.min(1, (float) Math.hypot(x - cx, y - cy) / corner / end);
                float f = 1 - amount * d * d;
                int c = pixels[y * w + x];
                pixels[y * w + x] = Color.argb(Color.alpha(c), clamp(Color.red(c) * f), clamp(Color.green(c) * f), clamp(Color.blue(c) * f));
            }
        }
        return bitmapOf(pixels, w, h);
    }
}
