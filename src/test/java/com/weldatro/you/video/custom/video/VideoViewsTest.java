/*
 * Checks two video views under Robolectric: how MyVideoView reports a seek when a playback speed
 * is set, and how MyVideoView_Old works with a VideoControllerView when each holds a reference to
 * the other. Both tests collect listener callbacks in lists and compare them after driving the
 * views directly.
 */
package com.weldatro.you.video.custom.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resultPlayerReportsSeeksOnTheSpeedScaledTimeline() {
        MyVideoView video = new MyVideoView(context, null);
        // Collects every position reported through onSeek, so the check covers both the value and
        // that exactly one seek was reported.
        final List<Long> seeks = new ArrayList<>();
        video.setMediaListener(new MyVideoView.MediaListener() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onSeek(long ms) {
                seeks.add(ms);
            }
        });

        // At speed 2 the expected report is the requested position divided by the speed:
        // seekTo(10000) gives 10000 / 2 = 5000 ms.
        video.setPlaybackSpeed(2f);
        video.seekTo(10000);

        assertEquals(Arrays.asList(5000L), seeks);
    }

    @Test
    public void overlayTogglesThePreviewAndShowsPlayOnlyWhilePaused() {
        MyVideoView_Old video = new MyVideoView_Old(context, null);
        VideoControllerView controller = new VideoControllerView(context, null);
        // Both directions are wired before playback starts. The assertions below rely on
        // controller clicks reaching the video and on play state reaching the controller's
        // drawable.
        video.setDependentView(controller);
        controller.setViewVideoView(video);
        final List<String> events = new ArrayList<>();
        video.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onVideoStart() {
                events.add("start");
            }

            @Override
            public void onVideoPause() {
                events.add("pause");
            }

            @Override
            public void onProgress(long position) {
            }
        });

        // the first-frame trick of the screens is not heard
        video.setHandleListener(false);
        video.start();
        video.pause();
        video.setHandleListener(true);
        assertTrue(events.isEmpty());
        // While paused the controller shows a drawable, and while playing it holds null.
        assertNotNull(controller.getDrawable());

        controller.performClick();
        assertTrue(video.isPlaying());
        assertNull(controller.getDrawable());

        controller.performClick();
        assertFalse(video.isPlaying());
        assertNotNull(controller.getDrawable());
        // Only the two clicks are heard, because the muted start and pause earlier added nothing.
        assertEquals(Arrays.asList("start", "pause"), events);
    }
}
