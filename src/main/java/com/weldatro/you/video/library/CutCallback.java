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
            // On failure the button reads "Done" too, so a tap closes the dialog.
            DurationFormatter.showError(owner.adapter.context, R.string.error, R.string.error_message_cut);
            button.setEnabled(true);
            button.setText(R.string.done);
            return;
        }
        int duration;
        // replace the original video with the cut one: the rename puts the cut output in the
        // original's place, so the item's path stays valid. When it cannot be moved there (another
        // volume), the original stays and the cut is kept as a copy.
        File original = new File(owner.item.getPath());
        if (owner.deleteOriginalBox.isChecked() && new File(outputPath).renameTo(original)) {
            // Reads the new length from the file, in milliseconds, or 0 if it cannot be read.
            duration = VideoLoader.extractDuration(original);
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
