// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): the blend ("mix") filters that
// lay an overlay picture over the photo, on the CPU.
package bsoft.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.Color;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class BlendFilters {

    /** How a pixel of the overlay combines with the photo's pixel under it. */
    public enum Mode {
        /** Darkens the dark parts and lightens the light parts; used by textures. */
        OVERLAY,
        /** Only lightens; used by noise and light overlays. */
        SCREEN
    }

    /**
     * The overlay is stretched to the photo's size and blended with it; the result is then mixed with the
     * photo: 0 keeps the photo, 1 gives the full blend.
     */
    public static class MixFilter extends ImageFilter {
        private final Mode mode;
        private final Bitmap overlay;
        private float mix = 0.5f;

        public MixFilter(Mode mode, Bitmap overlay) {
            this.mode = mode;
            this.overlay = overlay;
        }

        @Override
        public void setMix(float mix) {
            this.mix = mix;
        }

        @Override
        public Bitmap apply(Bitmap source) {
            int w = source.getWidth(), h = source.getHeight();
            int[] pixels = pixelsOf(source);
            int[] over = pixelsOf(Bitmap.createScaledBitmap(overlay, w, h, true));
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i], o = over[i];
                pixels[i] = Color.argb(Color.alpha(c), mixed(Color.red(c), Color.red(o)),
                        mixed(Color.green(c), Color.green(o)), mixed(Color.blue(c), Color.blue(o)));
            }
            return bitmapOf(pixels, w, h);
        }

        private int mixed(int base, int over) {
            float blend;
            if (mode == Mode.SCREEN || base >= 128) {
                float dark = mode == Mode.SCREEN ? 1 : 2;
                blend = 255 - dark * (255 - base) * (255 - over) / 255f;
            } else {
                blend = 2 * base * over / 255f;
            }
            return clamp(base + (blend - base) * mix);
        }
    }
}
