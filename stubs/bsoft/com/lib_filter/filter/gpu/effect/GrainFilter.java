// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): film grain, on the CPU. Adds
// grey noise whose strength is the intensity (0..1). The noise pattern is the same on every run, so the
// preview and the saved picture agree.
package bsoft.com.lib_filter.filter.gpu.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class GrainFilter extends ImageFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Random random = new Random(1);
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            float noise = (random.nextFloat() - 0.5f) * intensity * 255;
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + noise), clamp(Color.green(c) + noise), clamp(Color.blue(c) + noise));
        }
        return bitmapOf(pixels, source.getWidth(), source.getHeight());
    }
}
