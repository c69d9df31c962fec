/*
 * Wraps a native video player. The constructor opens the file, surfaceChanged hands the
 * SurfaceView's Surface to native code, prepare sizes the view to the video's aspect ratio and
 * passes that size on, and play, pause, seek and stop drive playback. Every native method is
 * static and takes no player reference, so all instances share one native state. isPlaying is a
 * Java-side flag changed only by play, pause, stop and setIsPlaying. The end of playback is
 * reported through the static done callback, which reaches the listener registered in
 * FfmpegListener.
 */
package com.lorrono.ffmpeg.wrapper.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorrono.ffmpeg.wrapper.FfmpegListener;
import com.weldatro.you.video.util.DebugLog;

public class FVideoPlayer implements SurfaceHolder.Callback {
    private static final int AV_TIME_BASE = 1000;
    private final Context mContext;
    private final SurfaceView mSurfaceView;
    private FVideoPlayerListener videoPlayerListener = null;
    private int originalVideoLength = -1;
    private boolean isPlaying = false;

    public FVideoPlayer(Activity ctx, SurfaceView sv, String path) {
        //Initialize decoder with a starting frame rate of 25
        naInit(path, 25);
        this.mContext = ctx;
        this.mSurfaceView = sv;
        this.mSurfaceView.getHolder().addCallback(this);
        // Integer division of the native duration by AV_TIME_BASE, so 12,345,678 becomes 12,345.
        originalVideoLength = (int) (naOriginalDuration() / AV_TIME_BASE);
    }

    private static native int naInit(String filename, int frameRate);

    private static native void naPlay();

    private static native void naPause();

    private static native void naStop();

    public static native int naCleanup();

    private static native void naShutdown();

    private static native void naResume();

    private static native void naSetSurface(Surface s);

    private static native int[] naGetVideoRes();

    private static native int naSetup(int screenWidth, int screenHeight);

    private static native void naSeekTo(int position);

    private static native long naOriginalDuration();

    private static native void naSetFrameRate(int frameRate);

    private static native int naDefaultFrameRate();

    public static void jni_cb_on_play_video_done() {
        Log.d("tag", "play video DONEEEEEEEEEEEEEE");
        // Looks the listener up by the interface's class name in FfmpegListener, not in this
        // player's videoPlayerListener field. If nothing of that type is registered, the call does
        // nothing.
        Object obj = FfmpegListener.getInstance().getListener(FVideoPlayerListener.class.getName());
        if (obj instanceof FVideoPlayerListener) {
            FVideoPlayerListener listener = (FVideoPlayerListener) obj;
            listener.onCompletionListener();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void play() {
        naPlay();
        isPlaying = true;
    }

    public void stop() {
        // isPlaying is cleared after the native stop and cleanup, so later calls to seekTo and
        // setFrameRate no longer pause and restart.
        naStop();
        naCleanup();
        isPlaying = false;
    }

    public void pause() {
        naPause();
        isPlaying = false;
    }

    public void seekTo(int millisecond) {
        // Pauses only when the flag says playing, and restarts afterwards so the state the caller
        // sees is unchanged. When paused, the seek happens without starting playback.
        if (isPlaying)
            naPause();

        naSeekTo(millisecond);

        if (isPlaying)
            naPlay();
    }

    public void setFrameRate(int frameRate) {
        if (isPlaying)
            naPause();

        naSetFrameRate(frameRate);

        if (isPlaying)
            naPlay();
    }

    public void destroy() {
        FVideoPlayer.naShutdown();
    }

    public void resume() {
        // Does not touch isPlaying; setIsPlaying keeps the flag in step when playback state
        // changes this way.
        naResume();
    }

    public void prepare() {
        /**
         * get video resolution
         */
        int[] videoRes = naGetVideoRes();
        DebugLog.log("res width: " + videoRes[0]);
        DebugLog.log("res height: " + videoRes[1]);

        /**
         * get surface view size
         */
        int[] viewRes = new int[]{mSurfaceView.getWidth(), mSurfaceView.getHeight()};
        DebugLog.log("screenRes width: " + viewRes[0]);
        DebugLog.log("screenRes height: " + viewRes[1]);

        // Scales by the smaller of the two ratios so the video fits inside the view with its
        // aspect ratio kept. For a 1080×1920 view and a 1280×720 video, widthRatio is 0.84375 and
        // heightRatio is 2.667, so the else branch gives 1080×607. Before the view is laid out it
        // reports 0×0, and both results are 0.
        float widthRatio = viewRes[0] * 1.0f / videoRes[0];
        float heightRatio = viewRes[1] * 1.0f / videoRes[1];
        int finalWidth, finalHeight;
        if (widthRatio > heightRatio) {
            finalWidth = (int) (videoRes[0] * heightRatio);
            finalHeight = viewRes[1];
        } else {
            finalWidth = viewRes[0];
            finalHeight = (int) (videoRes[1] * widthRatio);
        }

        DebugLog.log("width: " + finalWidth);
        DebugLog.log("height: " + finalHeight);

        updateSurfaceView(finalWidth, finalHeight);

        naSetup(finalWidth, finalHeight);
    }

    public int getOriginalVideoLength() {
        return originalVideoLength;
    }

    @SuppressLint("NewApi")
    private int[] getScreenRes() {
        int[] arr = new int[2];
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            arr[0] = size.x;
            arr[1] = size.y;
        } else {
            arr[0] = display.getWidth();
            arr[1] = display.getHeight();// deprecated
        }
        return arr;
    }

    public int getDefaultFrameRate() {
        return naDefaultFrameRate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size or format change. It re-sends the current Surface before notifying
        // the listener, which receives this player.
        naSetSurface(holder.getSurface());
        if (videoPlayerListener != null)
            videoPlayerListener.onSurfaceChanged(FVideoPlayer.this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void updateSurfaceView(int w, int h) {
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = w;
        params.height = h;
        mSurfaceView.setLayoutParams(params);
    }

    public FVideoPlayer setVideoPlayerListener(
            FVideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
        return this;
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    public interface FVideoPlayerListener {
        void onSurfaceChanged(FVideoPlayer fVideoPlayer);

        void onCompletionListener();
    }
}
