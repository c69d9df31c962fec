/*
 * Progress dialog for waits with no measurable progress: it hides the inherited adsContainer,
 * shows a please-wait message and ignores progress updates, so the message stays in place until
 * the dialog is dismissed.
 */
package com.weldatro.you.video.ui.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weldatro.you.video.R;
import com.weldatro.you.video.base.ProgressDialogFragment;

/**
 * Wait Fragment
 */

public class WaitFragment extends ProgressDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adsContainer.setVisibility(View.GONE);
        percentText.setText(R.string.please_wait);
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Do nothing
    }
}
