/*
 * Defines constants only: string keys, with preference keys grouped in a nested class, and integer
 * request codes; nothing here reads or writes them.
 */
package com.weldatro.you.video.util;

public final class AppKeys {
    /**
     * Changing one of these strings means a value saved under the old string is no longer found
     * under the new one.
     */
    public static final class PrefKeys {
        public static final String videoPathKey = "video_path";
        public static final String bsoftLanguageKey = "bsoft_language";
        public static final String videoQualityKey = "video_quality";
        public static final String audioQualityKey = "audio_quality";
        public static final String encoderModeKey = "encoder_mode";
        public static final String feedbackKey = "feedback_key";
        public static final String moreAppKey = "more_app";
        public static final String contributorKey = "contributor_key";
    }

    /**
     * The three request codes differ, so a returned result can be matched to the request that
     * started it.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_PICK_VIDEO = 111;
    public static final int REQUEST_CROP = 223;

    public static final String pathKey = "com.bsoft.keys.PATH";
    public static final String txtHeightKey = "txt_height";
    public static final String overlayKey = "overlay";
    public static final String cropImageKey = "crop_image";
    public static final String blurPickImageKey = "blur_pick_img";
    public static final String videoUriKey = "video_uri";
    public static final String recentMusicKey = "recent_music";
    /**
     * Unlike its neighbours this key is not final, so code elsewhere can reassign it and every
     * later reader then sees the new value.
     */
    public static String squarePicImageKey = "square_pic_image";
    public static final String bundlePathKey = "bundle_path_path";
    public static final String confirmEditKey = "confirm_edit_directly";
    public static final String videoIdKey = "video_id";
    public static final String keepAudioKey = "keep_audio";
    public static final String lastPositionKey = "last_position";
}
