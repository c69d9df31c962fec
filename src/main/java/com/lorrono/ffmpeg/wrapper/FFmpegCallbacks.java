/*
 * Keeps one shared list of progress listeners and passes reverse-progress values to them through
 * static entry points, so code without a reference to the registry can still report progress.
 * Listeners are added and removed through the lazily created single instance. The deprecated hooks
 * do nothing beyond an optional log line.
 */
package com.lorrono.ffmpeg.wrapper;

import com.weldatro.you.video.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FFmpegCallbacks {
    public static final int CB_CODE_REVERSE = 85;
    public static final int CB_CODE_CHANGE_SPEED = 86;
    public static final int CB_CODE_MERGE_AUDIO_VIDEO = 87;
    public static final int CB_CODE_CUT = 88;
    private static FFmpegCallbacks instance = null;
    private static final String TAG = FFmpegCallbacks.class.getSimpleName();

    /**
     * Kept in registration order. A listener added twice is called twice per update, and
     * unregisterProgress removes one occurrence at a time.
     */
    private List<OnProgressUpdateListener> listeners = new ArrayList<>();

    private FFmpegCallbacks() {
    }

    public static FFmpegCallbacks getInstance() {
        if (instance == null)
            instance = new FFmpegCallbacks();
        return instance;
    }

    @Deprecated
    public static void jni_ffmpeg_cb_on_buff_updated(String data) {
    }

    /**
     * The type argument is not passed on; each listener receives only the progress value.
     */
    public static void jni_ffmpeg_cb_on_reverse_progress_updated(int progress, int type) {
        for (OnProgressUpdateListener l : getInstance().getListProgressUpdateListener()) {
            l.onProgressUpdate(progress);
        }
    }

    @Deprecated
    public static void jni_ffmpeg_cb_on_get_thumnail(int[] arr_timeinms, int num) {
        DebugLog.log("jni_ffmpeg_cb_on_get_thumnail: " + num);
    }

    public native static void initCallbacks();

    public List<OnProgressUpdateListener> getListProgressUpdateListener() {
        return listeners;
    }

    public void registerProgress(OnProgressUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterProgress(OnProgressUpdateListener listener) {
        listeners.remove(listener);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress);
    }
}
