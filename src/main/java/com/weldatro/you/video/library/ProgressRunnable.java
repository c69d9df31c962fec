/*
 * Runs on the cut button's UI thread and sets its label to the progress text built by
 * ProgressDialogFragment with the adapter's context.
 */
package com.weldatro.you.video.library;

import com.weldatro.you.video.base.ProgressDialogFragment;

class ProgressRunnable implements Runnable {
    final CutProgressListener owner;
    final int progress;

    ProgressRunnable(CutProgressListener owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.button.setText(ProgressDialogFragment.formatProgress(progress, owner.owner.adapter.context));
    }
}
