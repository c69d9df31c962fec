// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): turns an adjust slider's
// progress into the filter's value. Brightness, contrast, saturation and hue are neutral at 50 of 100;
// exposure (slider 0..50), sharpness, vignette and grain at 0.
package bsoft.com.lib_filter.filter;

public class AdjustValues {

    public static float toBrightness(int progress) {
        return (progress - 50) / 100f;
    }

    public static float toContrast(int progress) {
        return 0.5f + progress / 100f;
    }

    public static float toSaturation(int progress) {
        return progress / 50f;
    }

    /** In degrees. */
    public static float toHue(int progress) {
        return (progress - 50) * 3.6f;
    }

    /** In stops. */
    public static float toExposure(int progress) {
        return progress / 25f;
    }

    public static float toSharpness(int progress) {
        return progress / 25f;
    }

    public static float toVignette(int progress) {
        return progress / 100f;
    }

    public static float toGrain(int progress) {
        return progress / 100f;
    }
}
