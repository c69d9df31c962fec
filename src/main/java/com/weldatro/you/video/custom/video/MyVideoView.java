/*
 * Extends the library VideoView so that start, pause and seekTo each call through to the player
 * and then report to an optional MediaListener. A tap on the view toggles between playing and
 * paused. The speed given to setPlaybackSpeed is remembered so that seeks can be converted.
 */
package com.weldatro.you.video.custom.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.protyposis.android.mediaplayer.VideoView;

/**
 * Result player of the editor. A tap on the video plays or pauses it unless the controller is
 * disabled, and its MediaListener hears of play, pause and seek. A seek is reported on the saved
 * result's timeline, where the video runs at the playback speed: at 2x, a seek to 10000 ms of the
 * video is 5000 ms into the result, which is where the music laid under it must be.
 */
public class MyVideoView extends VideoView {

    public interface MediaListener {
        void onPlay();

        void onPause();

        void onSeek(long ms);
    }

    private MediaListener mediaListener;
    private boolean disableControllerBtn;
    /**
     * Kept in step with the player by setPlaybackSpeed, and used as the divisor for reported
     * seeks.
     */
    private float playbackSpeed = 1f;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When disabled, the tap is swallowed and playback is left as it is.
                if (disableControllerBtn) {
                    return;
                }
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public void setDisableControllerBtn(boolean disable) {
        disableControllerBtn = disable;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        super.setPlaybackSpeed(speed);
    }

    @Override
    public void start() {
        super.start();
        if (mediaListener != null) {
            mediaListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaListener != null) {
            mediaListener.onPause();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mediaListener != null) {
            // For example, at 1.5x a seek to 9000 ms is reported as 6000.
            mediaListener.onSeek((long) (msec / playbackSpeed));
        }
    }
}
