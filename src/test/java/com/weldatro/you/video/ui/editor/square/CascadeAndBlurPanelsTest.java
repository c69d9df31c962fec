/*
 * Hosts the cascade and square-blur panels through SquarePanelsTest.host, drives their sliders,
 * preview and exit buttons, and records every listener call as a string in calls. Each test ends
 * by comparing the whole list, so it checks both which callbacks fire and in what order.
 */
package com.weldatro.you.video.ui.editor.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.editor.SquareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CascadeAndBlurPanelsTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    /** Moves the slider and lets it go. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Robolectric sends no touch events, so the release is delivered by calling the listener
        // the bar registered; setProgress alone only reaches onProgressChanged.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void cascadePanelReportsCountOnEachStepAndItsOwnBlurOnRelease() {
        View panel = SquarePanelsTest.host(CascadeFragment.newInstance(new CascadeFragment.CascadeListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onCascadeChanged(int blur) {
                calls.add("cascade blur " + blur);
            }

            @Override
            public void onCountChanged(int count) {
                calls.add("count " + count);
            }
        }));
        SeekBar count = (SeekBar) panel.findViewById(R.id.seekbar_scount);
        SeekBar blur = (SeekBar) panel.findViewById(R.id.seekbar_sblur);
        assertEquals(3, count.getMax());
        assertEquals(SquareFragment.DEFAULT_BLUR, blur.getProgress());

        // The count reports on each step, but a blur set without a release reports nothing: the
        // expected list has no entry for 30, only the 40 from the drag.
        count.setProgress(1);
        blur.setProgress(30);
        drag(blur, 40);
        panel.findViewById(R.id.btn_exit_square_cascade).performClick();

        assertEquals("[count 1, cascade blur 40, exit]", calls.toString());
    }

    @Test
    public void blurPanelShowsThePhotoAndReportsBlurOnReleaseAndPreviewTaps() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        View panel = SquarePanelsTest.host(SquareBlurFragment.newInstance(new SquareBlurFragment.SquareBlurListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onPreviewClick() {
                calls.add("pick");
            }

            @Override
            public void onBlurChanged(int blur) {
                calls.add("blur " + blur);
            }
        }, photo));
        // The preview must show the photo passed to newInstance, read back through its
        // BitmapDrawable.
        assertEquals(photo, ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.img_square_preview)).getDrawable()).getBitmap());

        drag((SeekBar) panel.findViewById(R.id.square_blur_seekbar), 60);
        // Tapping the preview reports a pick request, which the expected list places after the
        // blur from the release.
        panel.findViewById(R.id.img_square_preview).performClick();
        panel.findViewById(R.id.btn_exit_square_blur).performClick();

        assertEquals("[blur 60, pick, exit]", calls.toString());
    }
}
