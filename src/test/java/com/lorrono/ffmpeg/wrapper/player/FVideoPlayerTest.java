/*
 * Builds a 2-second, 10 fps, 160x90 clip with the ffmpeg command-line tool and then drives
 * FVideoPlayer under Robolectric against a SurfaceView laid out at 320x320. It checks three
 * things: the length and frame rate the player reads from the clip, the view size that prepare
 * sets, and how long playback takes at a changed frame rate. Completion is signalled through a
 * listener on the FfmpegListener singleton. That singleton must be initialised with the activity
 * before the listener is registered, and both happen before the player is built.
 */
package com.lorrono.ffmpeg.wrapper.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorrono.ffmpeg.wrapper.FfmpegListener;
import com.weldatro.you.video.Commands;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The wrapper library's player on a 2 s, 10 fps, 160x90 clip, through the native library's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FVideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsTheClipFitsItIntoTheViewAndTellsTheListenerWhenPlaybackIsDone() throws Exception {
        String clip = tmp.getRoot() + "/clip.mp4";
        Commands.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10:duration=2",
                "-pix_fmt", "yuv420p", clip);
        // Loaded before any player exists, so a missing library fails here with
        // UnsatisfiedLinkError rather than partway through the player's calls.
        System.loadLibrary("ffmpeg_lib");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView view = new SurfaceView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 320));
        // Idling the main looper runs the pending layout, so the view has its 320x320 size before
        // prepare fits the clip into it.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        FfmpegListener.init(activity);
        // The key is the listener interface's class name; the latch counted down in
        // onCompletionListener is what the test waits on after play.
        FfmpegListener.getInstance().registerListener(FVideoPlayer.FVideoPlayerListener.class.getName(),
                new FVideoPlayer.FVideoPlayerListener() {
                    @Override
                    public void onSurfaceChanged(FVideoPlayer fVideoPlayer) {
                    }

                    @Override
                    public void onCompletionListener() {
                        done.countDown();
                    }
                });

        FVideoPlayer player = new FVideoPlayer(activity, view, clip);
        assertEquals(2, player.getOriginalVideoLength());
        assertEquals(10, player.getDefaultFrameRate());

        // 160x90 in a 320x320 view: the width fits
        player.prepare();
        // Width scale 320 / 160 = 2 and height scale 320 / 90 ≈ 3.6, so the smaller factor 2 wins
        // and the height becomes 90 × 2 = 180.
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(180, view.getLayoutParams().height);

        // at twice the clip's own frame rate, its 2 s play in 1 s
        player.setFrameRate(20);
        long start = System.nanoTime();
        player.play();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        // 2 s at 10 fps is 20 frames, and 20 frames at 20 fps take 1000 ms; 950 allows for timer
        // slack, 4000 for a slow host, and the message shows the measured milliseconds.
        assertTrue(String.valueOf(ms), ms >= 950 && ms < 4000);
        player.stop();
        player.destroy();
    }
}
