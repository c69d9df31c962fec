/*
 * Robolectric tests for how the progress dialogs react to reverse-progress updates sent through
 * the static FFmpegCallbacks entry point. A helper fires one update, drains the main looper so the
 * dialog's handling has run, and reads back the percent text view. The first test takes a
 * SavingFragment through showing, percentage text, the sticky finalizing state and unregistering
 * on dismiss, then checks that a WaitFragment keeps its fixed text and hides its ads container.
 * The second test fires an update just before dismissal and checks that it still reaches the text
 * view.
 */
package com.weldatro.you.video.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ui.edit.SavingFragment;
import com.weldatro.you.video.ui.edit.WaitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    /**
     * Fires the update and idles the main looper before reading, so anything the dialog posted to
     * that looper has run. Without idle() the previous text would be returned.
     */
    private static String progress(ProgressDialogFragment dialog, int percent) {
        FFmpegCallbacks.jni_ffmpeg_cb_on_reverse_progress_updated(percent, FFmpegCallbacks.CB_CODE_REVERSE);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.getView().findViewById(R.id.percent_tv)).getText().toString();
    }

    @Test
    public void savingShowsFfmpegProgressUntilFinalizingWhileWaitIgnoresIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SavingFragment saving = new SavingFragment();
        saving.show(activity.getSupportFragmentManager(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        // The saving dialog is shown and cannot be cancelled, so the user cannot close it while
        // work is running.
        assertTrue(saving.isShowing());
        assertFalse(saving.isCancelable());
        // Before any update arrives the text reads "Processing…" rather than a percentage.
        assertEquals("Processing…", ((TextView) saving.getView().findViewById(R.id.percent_tv)).getText().toString());
        assertEquals("42%", progress(saving, 42));
        // Reaching 100 switches the text to "Finalizing…", and a lower value that arrives
        // afterwards, such as 50, does not bring a percentage back.
        assertEquals("Finalizing…", progress(saving, 100));
        assertEquals("Finalizing…", progress(saving, 50));

        saving.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal must remove the fragment from the shared listener list, or later updates would
        // keep reaching a closed dialog.
        assertFalse(FFmpegCallbacks.getInstance().getListProgressUpdateListener().contains(saving));

        WaitFragment wait = new WaitFragment();
        wait.show(activity.getSupportFragmentManager(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, wait.getView().findViewById(R.id.ads_container).getVisibility());
        // The wait dialog ignores the percentage and keeps its fixed text.
        assertEquals("Please wait…", progress(wait, 42));
    }

    @Test
    public void theLastUpdateQueuedAsTheDialogClosesStillShows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SavingFragment saving = new SavingFragment();
        saving.show(activity.getSupportFragmentManager(), null);
        activity.getSupportFragmentManager().executePendingTransactions();

        // The update is fired while the dialog is still open but handled only after dismiss has
        // gone through, because the looper is idled after the transaction runs.
        FFmpegCallbacks.jni_ffmpeg_cb_on_reverse_progress_updated(100, FFmpegCallbacks.CB_CODE_REVERSE);
        saving.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads through the percentText field rather than getView(), so the check does not depend
        // on the closed dialog's view.
        assertEquals("Finalizing…", saving.percentText.getText().toString());
    }
}
