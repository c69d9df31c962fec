package com.weldatro.you.video.library;

import android.widget.Button;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.weldatro.you.video.R;
import com.weldatro.you.video.util.DurationFormatter;

import java.io.File;

class CutCallback implements VideoAdapter.Callback {
    final CutClickListener owner;
    final FFmpegCallbacks.OnProgressUpdateListener listener;
    final String outputPath;
    final Button button;

    CutCallback(CutClickListener owner, FFmpegCallbacks.OnProgressUpdateListener listener, String outputPath, Button button) {
        this.owner = owner;
        this.listener = listener;
        this.outputPath = outputPath;
        this.button = button;
    }

    @Override
    public void onResult(boolean success) {
        // Unregistered first so no late progress update overwrites the final button text.
        FFmpegCallbacks.getInstance().unregisterProgress(listener);
        if (!success) {
            // On failure it returns before the button is re-enabled or relabeled.
            DurationFormatter.showError(owner.adapter.context, R.string.error, R.string.error_message_cut);
            return;
        }
        int duration;
        if (owner.deleteOriginalBox.isChecked()) {
            // replace the original video with the cut one
            File original = new File(owner.item.getPath());
            // The cut output takes the original's path, so the item's path stays valid. The return
            // values of delete and rename are not checked.
            if (original.isFile()) {
                original.delete();
            }
            new File(outputPath).renameTo(original);
            // Reads the new length from the file, in milliseconds, or 0 if it cannot be read.
            duration = VideoLoader.extractDuration(new File(owner.item.getPath()));
            DurationFormatter.updateDuration(owner.item.getId(), duration, owner.adapter.context.getContentResolver());
            owner.item.setDuration(duration);
            owner.adapter.notifyItemChanged(owner.itemPosition);
        } else {
            // Keeps the original and saves the output as a copy, carrying over the item's rating.
            DurationFormatter.saveVideoCopy(owner.adapter.context, outputPath, owner.item.rating);
            owner.onCopySaved.run();
        }
        button.setEnabled(true);
        button.setText(R.string.done);
    }
}
