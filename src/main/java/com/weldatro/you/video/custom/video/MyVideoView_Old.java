/*
 * Wraps the platform VideoView so that starting posts a repeating progress task on the view's
 * message queue, and pausing or completing removes it. Both paths tell the listener, unless it is
 * muted, and then refresh the overlay. Completion reuses the pause path, so the listener hears
 * onVideoPause when the video ends.
 */
package com.weldatro.you.video.custom.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * Preview player of the reverse and saved screens. It tells its MediaListener when playback starts
 * or pauses and, while playing, the position every 100 ms; setHandleListener(false) mutes those
 * calls. The dependent view (the play/pause overlay) is refreshed on every change, also when the
 * video plays to its end.
 */
public class MyVideoView_Old extends VideoView {

    public interface MediaListener {
        void onVideoStart();

        void onVideoPause();

        void onProgress(long position);
    }

    private MediaListener mediaListener;
    private boolean handleListener = true;
    private View dependentView;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while playing, so it stops on its own once playback has
            // ended.
            if (isPlaying()) {
                if (handleListener && mediaListener != null) {
                    mediaListener.onProgress(getCurrentPosition());
                }
                postDelayed(this, 100);
            }
        }
    };

    public MyVideoView_Old(Context context) {
        this(context, null);
    }

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopped();
            }
        });
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setHandleListener(boolean handleListener) {
        this.handleListener = handleListener;
    }

    public void setDependentView(View dependentView) {
        this.dependentView = dependentView;
    }

    @Override
    public void start() {
        super.start();
        if (handleListener && mediaListener != null) {
            mediaListener.onVideoStart();
        }
        // Removing first keeps a second start from running two copies of the task at once.
        removeCallbacks(progressTask);
        post(progressTask);
        refreshDependentView();
    }

    @Override
    public void pause() {
        super.pause();
        stopped();
    }

    private void stopped() {
        removeCallbacks(progressTask);
        if (handleListener && mediaListener != null) {
            mediaListener.onVideoPause();
        }
        refreshDependentView();
    }

    private void refreshDependentView() {
        // Only a VideoControllerView is refreshed; any other dependent view is left as it is.
        if (dependentView instanceof VideoControllerView) {
            ((VideoControllerView) dependentView).updatePlayState();
        }
    }
}
