/*
 * Declares the native FFmpeg-backed operations as static methods: reversal, speed change, cutting,
 * merging, thumbnails, GIF conversion and the segment, reverse and join steps. The native library
 * is loaded when the class is first initialized, so every call can find it. Most methods return an
 * int status, which FFmpegController treats as success only when it equals 0. The string tables
 * and int constants are plain values for callers, and nothing here checks them.
 */
package com.lorrono.ffmpeg.wrapper;

public class FFmpegWrapper {
    static {
        // Loaded here as well as in MainActivity, so that a job also finds the library when
        // MainActivity was never opened (the studio's cut).
        System.loadLibrary("ffmpeg_lib");
    }

    /**
     * x264 preset names, ordered from fastest to slowest encoding.
     */
    public static final String[] H264_PRESETS = new String[]{"ultrafast", "superfast", "veryfast", "faster", "fast",
            "medium", "slow", "slower", "veryslow",};
    public static final String[] H264_PROFILES = new String[]{"baseline", "main", "high", "high10", "high422", "high444"};

    /**
     * These match indexes into H264_PROFILES: 0 is baseline, 1 is main and 2 is high.
     */
    public static final int H264_PROFILE_BASELINE = 0;
    public static final int H264_PROFILE_MAIN = 1;
    public static final int H264_PROFILE_HIGH = 2;

    public static final int H264_ENCODER_FAST = 0;
    public static final int H264_ENCODER_NORMAL = 1;
    public static final int H264_ENCODER_DEEP = 3;
    public static final int VIDEO_QUALITY_DEFAULT = 20;

    public static final int FFMPEG_REVERSE_KEEP_AUDIO = -1;
    public static final int FFMPEG_REVERSE_WITH_AUDIO = 0;
    public static final int FFMPEG_REVERSE_WITHOUT_AUDIO = 1;

    public native static void initFfmpeg(String dirPath);

    public native static int reverseVideo(int audioMode, int timeFrom, int timeEnd, String outPath);

    public native static int reverseVideo2(String inPath, int timeStart, int timeEnd, String outPath, int audioMode, int multiThread);

    public native static int setFfmpegProfile(int preset, int profile, int quality);

    public native static int convertVideoToGif(String videoPath, String outPath, int width, int FPS);

    public native static int mergeAudioVideo(String audioPath, String videoPath, String outPath, float speed);

    public native static int changeVideoSpeed(String inPath, String outPath, float videoSpeed, int sampleRate);

    public native static int getThumbnails(String videoPath, int fps, int width, int height, int totalThumbs,
                                           int cachedThumbs);

    public native static int cutMediaFile(String inPath, String outPath, int startTime, int endTime);

    public native static int cutAndReencodeMediaFile(String inPath, String outPath, int startTime, int endTime);

    public native static int clean();

    public native static int audioCutter(String inPath, float start_time, float during_time, String outPath);

    public native static void addAudioToVideo(String videoPath, String audioPath, String outPath);

    /**
     * FFmpegController calls segmentMultipleVideo, then this method, then joinMultipleVideo. It
     * passes %d path patterns for the segment and reversed files, plus the segment count.
     */
    public native static int reverseMultipleVideo(String inPath, String outPath, int numberOfSegments);

    public native static int segmentMultipleVideo(String inPath, String outPath, int segmentTime);

    /**
     * In FFmpegController, inPath here is the text list file of reversed segments, not a video.
     */
    public native static int joinMultipleVideo(String inPath, String outPath);

    public native static int open(String inPath);

    public native static int saveAudioByCodecId(String inPath, String outPath, int codecId);
}
