/*
 * Presents a slider that sets a sticker's opacity and reports each position to an
 * OnOpacityListener. The slider runs from 0 to 225, starts at ReverseConfig.DEFAULT_DIMENSION
 * minus 20, and is styled with a white track and an oval thumb. Each change made after the
 * listener is attached is passed on unchanged as the raw progress. hideBar removes the whole
 * bottom bar from the layout.
 */
package com.weldatro.you.video.ui.editor.sticker;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.base.BaseAlertFragment;

public class OpacityFragment extends BaseAlertFragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar opacitySeekBar;
    private OnOpacityListener listener;
    private LinearLayout opacityBar;

    public static OpacityFragment newInstance(OnOpacityListener onOpacityListener) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.listener = onOpacityListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        opacitySeekBar = (AppCompatSeekBar) getView().findViewById(R.id.seekbar_opacity);
        opacityBar = (LinearLayout) getView().findViewById(R.id.bottombar_opacity_sticker);
        opacitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // SRC_IN repaints the track white while keeping its shape.
        opacitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // With a max of 225, the listener sees values from 0 to 225; the thumb at the far right
        // reports 225.
        opacitySeekBar.setMax(225);
        // Set before the change listener is attached, so the starting value is not reported.
        // The listener adds 20 to the position, so the sticker's opacity less 20 is where it
        // stands; SeekBar clamps it to 0..225.
        opacitySeekBar.setProgress(ReverseConfig.DEFAULT_DIMENSION - 20);
        opacitySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a later setProgress from code that changes the value reaches
        // the listener just as a drag does.
        if (listener != null) {
            listener.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void hideBar() {
        // opacityBar is assigned in initViews, so this needs the view to exist.
        opacityBar.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host, which receives the raw 0..225 progress.
     */
    public interface OnOpacityListener {

        void onOpacityChanged(int opacity);
    }
}
