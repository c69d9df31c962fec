/*
 * Shows the bitmap handed to newInstance as a preview above a blur seek bar and forwards three
 * events to a SquareBlurListener: the blur value when a touch on the bar ends, a tap on the
 * preview, and the exit button. The listener and bitmap live only in fields set by newInstance,
 * and every listener call checks for null.
 */
package com.weldatro.you.video.ui.editor.square;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.editor.SquareFragment;

public class SquareBlurFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar blurSeekBar;
    private SquareBlurListener listener;
    private Bitmap bitmap;
    private ImageView previewImage;
    public static SquareBlurFragment newInstance(SquareBlurListener listener, Bitmap bitmap) {
        SquareBlurFragment fragment = new SquareBlurFragment();
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sblur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        blurSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.square_blur_seekbar);
        previewImage = (ImageView) getView().findViewById(R.id.img_square_preview);
        getView().findViewById(R.id.btn_exit_square_blur).setOnClickListener(this);
        // The preview shows whatever bitmap was given, and nothing if it was null.
        previewImage.setImageBitmap(bitmap);
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The bar starts at SquareFragment.DEFAULT_BLUR and the listener is attached afterwards,
        // so no call is made for that start value.
        blurSeekBar.setProgress(SquareFragment.DEFAULT_BLUR);
        blurSeekBar.setOnSeekBarChangeListener(this);
        previewImage.setOnClickListener(this);
    }

    /**
     * Progress during a drag is ignored; onStopTrackingTouch reports once per release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(listener != null) listener.onBlurChanged(seekBar.getProgress());
    }

    @Override
    public void onClick(View v) {
        // The preview image is registered for clicks in initViews, so taps on it arrive here
        // alongside the exit button.
        switch (v.getId()) {
            case R.id.btn_exit_square_blur:
                if(listener != null) listener.onExit();
                break;
            case R.id.img_square_preview:
                if(listener != null) listener.onPreviewClick();
                break;
        }
    }

    public interface SquareBlurListener{
        void onExit();
        void onPreviewClick();
        void onBlurChanged(int blur);
    }
}
