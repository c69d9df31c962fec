/*
 * Progress dialog shown while an edited video is saved; it inflates its own layout and, on every
 * resume, passes the inherited adsContainer and a string resource to the call chain in setupAd.
 */
package com.weldatro.you.video.ui.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldatro.you.video.R;
import com.weldatro.you.video.base.ProgressDialogFragment;

/**
 * Saving Progress Fragment
 */

public class SavingFragment extends ProgressDialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAd();
    }

    private void setupAd() {
        // adsContainer comes from ProgressDialogFragment and must be a FrameLayout here, or the
        // cast throws ClassCastException.
        new com.bsoft.core.d.a_2(getContext()).a((FrameLayout) adsContainer)
                .a(getString(R.string.xad_native_advanced_id)).a().a();
    }
}
