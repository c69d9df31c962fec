/*
 * Receives cut progress from the FFmpeg wrapper, on whatever thread calls it, and posts a
 * ProgressRunnable to the cut button so its label changes on the UI thread.
 */
package com.weldatro.you.video.library;

import android.widget.Button;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;

class CutProgressListener implements FFmpegCallbacks.OnProgressUpdateListener {
    final CutClickListener owner;
    final Button button;

    CutProgressListener(CutClickListener owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onProgressUpdate(final int progress) {
        button.post(new ProgressRunnable(this, progress));
    }
}
