/*
 * Holds app-wide constants and static lookup state for the editor. A static block fills two maps
 * that turn stored preference strings into integer profile numbers. applyFfmpegProfile reads those
 * maps to pass the user's quality and encoder-mode choices to FFmpegWrapper. Each load method
 * rebuilds one shared list of asset paths in place and clears it first, so repeated calls never
 * duplicate entries.
 */
package com.weldatro.you.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;
import com.weldatro.you.video.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReverseConfig
{
    public static final int FLARE_COUNT = 6;

    public static final float ZOOM_MIN = 0.25F;
    public static final float ZOOM_STEP = 0.25F;

    public static final int GRID_COLUMNS=4;
    public static final int SEEKBAR_MAX=50;
    public static final int MAX_QUALITY=100;

    public static final int MODE_FAST=1;
    public static final int MODE_NORMAL=2;
    public static final int MODE_DEEP=3;
    public static final int MODE_EXTRA=4;

    public static final int PREVIEW_SIZE = 28;
    public static final int THUMB_COUNT = 10;

    public static final int REQUEST_CROP = 69;
    public static final float MAX_SCALE = 2.0F;
    public static final int MIN_ZOOM_STEPS = 5;
    public static final float SCALE_UP = 1.05F;
    public static final float SCALE_DOWN = 0.95F;

    public static final int CORNER_RADIUS = 14;
    public static final int STROKE_WIDTH = 25;

    public static final String FEATURE_IMAGE_REVERSE = "image_reverse";

    public static final String TITLE_REVERSE_IMAGE =" Reverse Image ";

    public static final String FOLDER_NAME = "Acme_reverse";

    public static final String PREF_SAVE_IMG_PATH = "save_img_file_path";

    /**
     * This is not final, so other code can reassign it at run time.
     */
    public static int DEFAULT_DIMENSION = 225;

    /**
     * Keys are the exact strings stored in preferences. Both maps are filled once in the static
     * block and only read afterwards.
     */
    private static Map<String, Integer> QUALITY_TO_PROFILE = new HashMap<String, Integer>();
    private static Map<String, Integer> MODE_TO_PROFILE = new HashMap<String, Integer>();

    /**
     * These shared mutable lists hold no paths until their matching load method has run.
     */
    public static ArrayList<String> POPULAR_ICONS = new ArrayList<String>();
    public static ArrayList<String> PATTERN_ICONS = new ArrayList<String>();
    public static ArrayList<String> BORDER_ICONS = new ArrayList<String>();
    public static ArrayList<String> SQUARE_ICONS = new ArrayList<String>();
    public static ArrayList<String> VINTAGE_TEXTURES = new ArrayList<String>();
    public static ArrayList<String> NOISE_OVERLAYS = new ArrayList<String>();
    public static ArrayList<String> BLUR_ICONS = new ArrayList<String>();
    public static ArrayList<String> FLARE_ICONS = new ArrayList<String>();

    /**
     * Reads the two preferences, which default to "100" and "fast" (quality profile 23 and mode
     * profile 0). Each value is mapped through its table, then the mode, 1 and the quality are
     * passed to FFmpegWrapper. A stored string that is not a key, for example "60", yields null,
     * and unboxing null into int throws NullPointerException.
     */
    public static void applyFfmpegProfile(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String videoQuality = sp.getString("video_quality", "100");
        String encoderMode = sp.getString("encoder_mode", "fast");

        int qualityProfile = QUALITY_TO_PROFILE.get(videoQuality);
        int modeProfile = MODE_TO_PROFILE.get(encoderMode);

        DebugLog.log("encoderMode: " + modeProfile);
        DebugLog.log("videoQuality: " + videoQuality);
        DebugLog.log("videoQuality: " +  qualityProfile);

        FFmpegWrapper.setFfmpegProfile(modeProfile, 1, qualityProfile);
    }

    public static void loadPopularIcons() {
        POPULAR_ICONS.clear();
        // The bound is inclusive, giving five paths from ic_p0 to ic_p4.
        for (int i = 0; i <= 4; i++) {
            POPULAR_ICONS.add("square_popular/ic_p" + i + ".png");
        }
    }

    public static void loadPatternIcons() {
        PATTERN_ICONS.clear();
        for (int i = 0; i <= 7; i++) {
            PATTERN_ICONS.add("square_bg/icon/pattern_icon_" + i + ".png");
        }
    }

    public static void loadBorderIcons() {
        BORDER_ICONS.clear();
        // The bound is exclusive, giving 35 paths from ic_border_0 to ic_border_34.
        for (int i = 0; i < 35; i++) {
            BORDER_ICONS.add("square_frame/icon/ic_border_" + i + ".png");
        }
    }

    public static void loadFlareIcons() {
        FLARE_ICONS.clear();
        // Counting starts at 1, so FLARE_COUNT of 6 gives f1 through f6.
        for (int i = 1; i <= FLARE_COUNT; i++) {
            FLARE_ICONS.add("flares/flare_icon/f" + i + ".png");
        }
    }

    public static void loadVintageTextures() {
        VINTAGE_TEXTURES.clear();
        // Runs 1 to 14 inclusive, giving 14 jpg textures.
        for (int i = 1; i <= 14; i++) {
            VINTAGE_TEXTURES.add("overlay/texture/vintage_" +i+ ".jpg");
        }
    }

    public static void loadNoiseOverlays() {
        NOISE_OVERLAYS.clear();
        // Runs 1 to 24, giving 24 overlays with no overlay_0 and no overlay_25.
        for (int i = 1; i <25; i++) {
            NOISE_OVERLAYS.add("overlay/noise/overlay_" +i+ ".jpg");
        }
    }

    public static void loadBlurIcons() {
        BLUR_ICONS.clear();
        // Builds ten paths, blur_1 through blur_10.
        for (int i = 1; i <= 10; i++) {
            BLUR_ICONS.add("blur/blur_icon/blur_"+i+".png");
        }
    }

    static {
        // applyFfmpegProfile can resolve only these five quality strings and the three mode
        // strings below.
        QUALITY_TO_PROFILE.put("100", 23);
        QUALITY_TO_PROFILE.put("85", 24);
        QUALITY_TO_PROFILE.put("70", 25);
        QUALITY_TO_PROFILE.put("50", 26);
        QUALITY_TO_PROFILE.put("30", 28);
        MODE_TO_PROFILE.put("fast", 0);
        MODE_TO_PROFILE.put("normal", 1);
        MODE_TO_PROFILE.put("deep", 3);
    }
}
