// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): the base of its filters, which
// ran as GPU shaders. Here each filter computes its result on the CPU from the picture's pixels.
package bsoft.com.lib_filter.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

public abstract class ImageFilter {

    /** Returns a new bitmap: the picture with this filter applied. */
    public abstract Bitmap apply(Bitmap source);

    /** Strength of a two-picture blend; filters of one picture have none. */
    public void setMix(float mix) {
    }

    protected static int[] pixelsOf(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    protected static Bitmap bitmapOf(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    protected static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** Applies the colour matrix to the red, green and blue of each pixel; alpha is kept. */
    protected static Bitmap applyMatrix(Bitmap source, ColorMatrix matrix) {
        float[] m = matrix.getArray();
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            pixels[i] = Color.argb(Color.alpha(c),
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[14]));
        }
        return bitmapOf(pixels, source.getWidth(), source.getHeight());
    }
}
