/*
 * Full-screen, non-cancelable dialog that shows the progress of an FFmpeg job. Once its views are
 * bound it registers with the FFmpegCallbacks singleton, and it unregisters when dismissed. Each
 * update is posted through a Handler before the percent text is set, whatever thread delivered it.
 * After an update of 100 or more has been shown, further updates are not posted. setDimAmount only
 * takes effect if called before the view is created.
 */
package com.weldatro.you.video.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.weldatro.you.video.R;

/**
 * Full-screen dialog that shows FFmpeg processing progress
 */
public class ProgressDialogFragment extends DialogFragment implements FFmpegCallbacks.OnProgressUpdateListener {

    private static final String TAG = ProgressDialogFragment.class.getSimpleName();

    protected ProgressBar progressBar;
    protected TextView percentText;
    protected ViewGroup adsContainer;
    /**
     * A Handler built with no Looper argument is bound to the thread that constructs the fragment;
     * the text changes run there.
     */
    protected Handler handler = new Handler();
    /**
     * Set inside the posted task once 100 has been shown, so new posts stop only after that update
     * has run.
     */
    private boolean finished = false;

    /**
     * Read once in onViewCreated, so a later setDimAmount call does not change a dialog already on
     * screen.
     */
    private float dimAmount = 0.9f;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = dimAmount;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The transparent background lets the layout supply its own look while the window behind
        // is still dimmed by dimAmount.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);

        // Back presses and outside touches cannot close the dialog; whoever shows it must dismiss
        // it.
        setCancelable(false);

        adsContainer = (ViewGroup) getView().findViewById(R.id.ads_container);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        percentText = (TextView) getView().findViewById(R.id.percent_tv);
        percentText.setText(R.string.processing);
        // Registered only after percentText is bound, because onProgressUpdate writes to it.
        FFmpegCallbacks.getInstance().registerProgress(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full-screen size is reapplied on every resume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Maps a percentage to display text: 0 or less gives the processing string, 42 gives "42%",
     * and 100 or more gives the finalizing string.
     */
    public static String formatProgress(int progress, Context context) {
        if (progress <= 0) {
            return context.getString(R.string.processing);
        } else if (progress < 100) {
            return progress + "%";
        } else return context.getString(R.string.finalizing);
    }

    @Override
    public void onProgressUpdate(final int progress) {
        if (!finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    percentText.setText(formatProgress(progress, percentText.getContext()));
                    if (progress >= 100) {
                        finished = true;
                    }
                }
            });
        }
    }

    /**
     * getDialog() is null before the dialog is created and after it is torn down, which counts as
     * not showing.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setDimAmount(float amount) {
        dimAmount = amount;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the registration in onViewCreated, so a dismissed dialog gets no more
        // updates.
        FFmpegCallbacks.getInstance().unregisterProgress(this);
    }
}
