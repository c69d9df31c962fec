/*
 * Hosts two seek bars, one for blur and one for a count, and forwards their values and the exit
 * button to a CascadeListener. The count is sent on every progress change, the blur only when a
 * touch on its bar ends. The listener comes from newInstance and lives only in a field, so every
 * call checks it for null.
 */
package com.weldatro.you.video.ui.editor.square;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.editor.SquareFragment;

public class CascadeFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar blurSeekBar;
    private AppCompatSeekBar countSeekBar;
    private CascadeListener listener;
    public static CascadeFragment newInstance(CascadeListener listener) {
        CascadeFragment fragment = new CascadeFragment();
        fragment.listener = listener;
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cascade, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
    private void initViews() {
        blurSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.seekbar_sblur);
        countSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.seekbar_scount);
        getView().findViewById(R.id.btn_exit_square_cascade).setOnClickListener(this);
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        countSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        countSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Both start values are set before the change listeners are attached, so neither reaches
        // the listener.
        blurSeekBar.setProgress(SquareFragment.DEFAULT_BLUR);
        // Progress 3 is set while the max is still the default 100, then the max is lowered to 3,
        // so the count bar starts full with a range of 0 to 3.
        countSeekBar.setProgress(3);

        countSeekBar.setMax(3);
        blurSeekBar.setOnSeekBarChangeListener(this);
        countSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The blur bar is ignored here; it reports once per release in onStopTrackingTouch
        // instead.
        if(seekBar.getId() == R.id.seekbar_scount) {
            if(listener != null) listener.onCountChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getId() == R.id.seekbar_sblur) {
            if(listener != null) listener.onCascadeChanged(seekBar.getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_square_cascade:
                if(listener != null) listener.onExit();
                break;
        }
    }

    public interface CascadeListener{
        void onExit();
        void onCascadeChanged(int blur);
        void onCountChanged(int count);
    }
}
