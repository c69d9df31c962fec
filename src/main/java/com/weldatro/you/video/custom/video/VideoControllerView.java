/*
 * Toggles a bound MyVideoView_Old on a tap and shows its state as an image: a play arrow while the
 * video is stopped or none is bound, and nothing while it plays.
 */
package com.weldatro.you.video.custom.video;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.weldatro.you.video.R;

/**
 * Play/pause overlay laid over a MyVideoView_Old. A tap plays a paused video and pauses a playing
 * one; the play sign shows only while the video is paused.
 */
public class VideoControllerView extends AppCompatImageView implements View.OnClickListener {

    private MyVideoView_Old videoView;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        setOnClickListener(this);
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
        // Refreshed at once so the icon matches a video that is already playing when it is bound.
        updatePlayState();
    }

    public void updatePlayState() {
        if (videoView != null && videoView.isPlaying()) {
            setImageDrawable(null);
        } else {
            setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    @Override
    public void onClick(View view) {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        // MyVideoView_Old also refreshes this view from start and pause when it is set as the
        // dependent view; this call covers the case where it is not.
        updatePlayState();
    }
}
