/*
 * Runs the native cut for one video item when the dialog's button is pressed, using the timeline's
 * handles as the range. A click reads the range, picks a new output file and registers
 * CutProgressListener with FFmpegCallbacks. It then runs the cut on a pooled background thread and
 * passes the result code to CutCallback on the UI thread. outputPath is the only state that
 * changes: once it is set, the next click closes the dialog instead of cutting again.
 */
package com.weldatro.you.video.library;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;
import com.weldatro.you.video.custom.video.VideoTimelineView;
import com.weldatro.you.video.util.DurationFormatter;

/**
 * The cut dialog's Cut button: cuts the timeline's range of the item's video into a new file off
 * the UI thread, with the progress on the button, and hands the result to CutCallback. Once a cut
 * has run, the button (then reading "Done") closes the dialog.
 */
class CutClickListener implements View.OnClickListener {
    /**
     * These fields are package-visible so CutProgressListener and CutCallback, which receive this
     * listener, can reach the dialog, the item and the callbacks.
     */
    final VideoAdapter adapter;
    final VideoTimelineView timeline;
    final CheckBox deleteOriginalBox;
    final AlertDialog dialog;
    final VideoGroup.VideoItem item;
    final int itemPosition;
    final Runnable onCopySaved;
    private String outputPath;

    CutClickListener(VideoAdapter adapter, VideoTimelineView timeline, CheckBox deleteOriginalBox, AlertDialog dialog,
                     VideoGroup.VideoItem item, int itemPosition, Runnable onCopySaved) {
        this.adapter = adapter;
        this.timeline = timeline;
        this.deleteOriginalBox = deleteOriginalBox;
        this.dialog = dialog;
        this.item = item;
        this.itemPosition = itemPosition;
        this.onCopySaved = onCopySaved;
    }

    @Override
    public void onClick(View view) {
        // A set outputPath means a cut was already started, so this click only closes the dialog.
        if (outputPath != null) {
            dialog.dismiss();
            return;
        }
        final Button button = (Button) view;
        button.setEnabled(false);
        // whole seconds, as the native cut takes them
        final int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000f);
        final int end = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000f);
        // A file path, not a folder; setting it here also marks the cut as started for later
        // clicks.
        outputPath = DurationFormatter.getOutputDirectory(adapter.context);
        final CutProgressListener progressListener = new CutProgressListener(this, button);
        // Registered before the task starts, so progress from the first moment of the cut reaches
        // the button.
        FFmpegCallbacks.getInstance().registerProgress(progressListener);
        // THREAD_POOL_EXECUTOR lets this run beside other AsyncTasks instead of waiting behind
        // them on the default serial executor.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int code = FFmpegWrapper.cutMediaFile(item.getPath(), outputPath, start, end);
                // clean runs after every cut, whatever the code.
                FFmpegWrapper.clean();
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                // Only a code of 0 counts as success.
                new CutCallback(CutClickListener.this, progressListener, outputPath, button).onResult(code == 0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
