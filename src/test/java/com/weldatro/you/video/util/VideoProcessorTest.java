/*
 * End-to-end tests that run the ffmpeg and ffprobe programs through Commands.run and runBytes to
 * make small clips and measure results, around VideoProcessor's speed and reverse jobs,
 * FFmpegWrapper's cut and FFmpegController's reverse. Jobs answer asynchronously through Callback,
 * which stores one string in result; await polls it while idling the main looper and clears it for
 * the next job. Because each made clip's brightness rises with time, the brightness order of an
 * output's frames tells its direction.
 */
package com.weldatro.you.video.util;

import static com.weldatro.you.video.Commands.run;
import static com.weldatro.you.video.Commands.runBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.lorrono.ffmpeg.wrapper.FFmpegController;
import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The clips are made here with ffmpeg: a picture whose brightness grows with time (so each
 * frame's brightness tells its time) and a 440 Hz tone.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the callback and read and cleared by await, possibly on different threads, so it
     * is atomic.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    private final FFmpegCallbacks.OnProgressUpdateListener listener = new FFmpegCallbacks.OnProgressUpdateListener() {
        @Override
        public void onProgressUpdate(int p) {
            progress.add(p);
        }
    };
    private final Callback callback = new Callback();

    /**
     * One object serves both callback kinds: a speed job gives path#id, where id is the new
     * MediaStore row, a reverse job gives path#hasAudio, and any failure gives error.
     */
    private class Callback implements VideoProcessor.SpeedCallback, VideoProcessor.ReverseCallback {
        @Override
        public void onSuccess(String videoPath, int id) {
            result.set(videoPath + "#" + id);
        }

        @Override
        public void onSuccess(String videoPath, boolean hasAudio) {
            result.set(videoPath + "#" + hasAudio);
        }

        @Override
        public void onError() {
            result.set("error");
        }
    }

    @Before
    public void setUp() {
        // Registers MediaProvider under the media authority so MediaStore inserts and queries made
        // by the code and the test have a provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // as MainActivity prepares the library
        FFmpegWrapper.initFfmpeg(app.getCacheDir() + "/");
        FFmpegCallbacks.initCallbacks();
        FFmpegCallbacks.getInstance().registerProgress(listener);
    }

    @After
    public void tearDown() {
        // The callbacks object is shared, so the listener of a finished test is removed to keep it
        // from collecting later tests' updates.
        FFmpegCallbacks.getInstance().unregisterProgress(listener);
    }

    @Test
    public void reverseRunsTheRangeBackwardsWithItsSoundOrWithout() throws Exception {
        String clip = clip("clip.mp4", "sine=f=440:d=4");
        String out = app.getCacheDir() + "/rv_tmp.mp4";

        VideoProcessor.reverseVideo(app, clip, 0, 3, true, out, callback);
        assertEquals(out + "#true", await());
        byte[] frames = brightness(out);
        // The range 0 to 3 s at 10 fps is 30 frames, give or take one. Its last source frame is at
        // 2.9 s, brightness 16 + 50 × 2.9 = 161, and must come first; the frame at 0 s, brightness
        // 16, comes last, each within 3 for encoding loss.
        assertEquals(30, frames.length, 1);
        assertEquals(brightnessAt(clip, 2.9), frames[0] & 0xff, 3);
        assertEquals(brightnessAt(clip, 0), frames[frames.length - 1] & 0xff, 3);
        // The ramp gains 5 per frame, so a reversed range must fall strictly from frame to frame.
        for (int i = 1; i < frames.length; i++) {
            assertTrue((frames[i] & 0xff) < (frames[i - 1] & 0xff));
        }
        assertTrue(streams(out).contains("audio"));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The job's temporary part file in the cache must be gone once it succeeds.
        assertFalse(new File(app.getCacheDir(), "ffmpeg_lib_part_0.mp4").exists());

        // The range 1 to 4 s without sound: the output has no audio stream and starts at the 3.9 s
        // frame, brightness 211.
        VideoProcessor.reverseVideo(app, clip, 1, 4, false, out, callback);
        assertEquals(out + "#false", await());
        assertFalse(streams(out).contains("audio"));
        assertEquals(brightnessAt(clip, 3.9), brightness(out)[0] & 0xff, 3);
    }

    @Test
    public void doubleSpeedHalvesTheClipAndRegistersIt() throws Exception {
        String clip = clip("clip.mp4", "sine=f=440:d=4");
        String out = tmp.getRoot() + "/fast.mp4";

        VideoProcessor.processVideo(app, null, 2f, clip, out, callback);

        String[] done = await().split("#");
        assertEquals(out, done[0]);
        assertEquals(2.0, duration(out), 0.15);
        assertTrue(streams(out).contains("audio"));
        // The newest row of the queried album must be this output: its id is the one passed to
        // onSuccess, its title is the file name without extension and TAGS holds the speed, 2.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.ALBUM + "= 'Bsoft_reverse'", null, MediaStore.Video.Media.DATE_TAKEN + " DESC LIMIT 4")) {
            assertTrue(c.moveToFirst());
            assertEquals(Integer.parseInt(done[1]), c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID)));
            assertEquals(out, c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
            assertEquals("fast", c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE)));
            assertEquals(2f, c.getFloat(c.getColumnIndex(MediaStore.Video.Media.TAGS)), 0);
        }
        // Deleting by that id must leave the video table empty.
        DurationFormatter.deleteVideo(Integer.parseInt(done[1]), app.getContentResolver());
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aClipWithoutSoundChangesSpeedSilently() throws Exception {
        String clip = clip("silent.mp4", null);
        String out = tmp.getRoot() + "/slow.mp4";

        VideoProcessor.processVideo(app, null, 0.5f, clip, out, callback);

        assertTrue(await().startsWith(out + "#"));
        assertEquals(8.0, duration(out), 0.3);
        assertFalse(streams(out).contains("audio"));
    }

    @Test
    public void musicIsLaidUnderTheSpedUpVideoInsteadOfItsSound() throws Exception {
        // The clip's own track is silence, so any sound measured in the output comes from the 1.5
        // s music.
        String clip = clip("clip.mp4", "anullsrc=d=4");
        String music = tmp.getRoot() + "/music.mp3";
        ffmpeg("-f", "lavfi", "-i", "sine=f=1000:d=1.5", music);
        File folder = tmp.newFolder("saved");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_path", folder.getPath()).commit();
        // With video_path set in the default preferences, getOutputDirectory gives a path inside
        // that folder, which is used as the output.
        String out = DurationFormatter.getOutputDirectory(app);
        assertEquals(folder, new File(out).getParentFile());

        VideoProcessor.processVideo(app, music, 2f, clip, out, callback);

        assertTrue(await().startsWith(out + "#"));
        assertEquals(2.0, duration(out), 0.2);
        String volume = run("ffmpeg", "-v", "info", "-i", out, "-af", "volumedetect", "-f", "null", "-");
        // (?s) lets .* cross lines of the log; if no mean_volume line matches, the whole log is
        // left and parseDouble fails the test. A mean above -40 dB means the music is audible, and
        // the music file must be deleted afterwards.
        String mean = volume.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1");
        assertTrue(volume, Double.parseDouble(mean) > -40);
        assertFalse(new File(music).exists());
    }

    @Test
    public void aPlainCopyKeepsTheBytesAtSpeedOne() throws Exception {
        String clip = clip("clip.mp4", "sine=f=440:d=4");
        String out = tmp.getRoot() + "/copy.mp4";

        VideoProcessor.processVideo(app, null, 1f, clip, out, callback);

        assertTrue(await().startsWith(out + "#"));
        // At speed 1 the output must be a byte-for-byte copy of the input.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void cutKeepsTheRangeOfTheMusic() throws Exception {
        String music = tmp.getRoot() + "/song.mp3";
        ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=5", music);
        String out = tmp.getRoot() + "/au_tmp.mp3";

        // cutMediaFile returns 0 on success; keeping 1 to 3 s of a 5 s song gives 2 s.
        assertEquals(0, FFmpegWrapper.cutMediaFile(music, out, 1, 3));
        assertEquals(2.0, duration(out), 0.1);
    }

    @Test
    public void aMissingInputEndsInOnError() throws Exception {
        String missing = tmp.getRoot() + "/missing.mp4";

        // Both jobs must end in onError rather than time out when the input file does not exist.
        VideoProcessor.processVideo(app, null, 2f, missing, tmp.getRoot() + "/o.mp4", callback);
        assertEquals("error", await());
        VideoProcessor.reverseVideo(app, missing, 0, 2, true, tmp.getRoot() + "/r.mp4", callback);
        assertEquals("error", await());
    }

    @Test
    public void controllerReversesTheWholeClip() throws Exception {
        String clip = clip("clip.mp4", "sine=f=440:d=4");
        String out = tmp.getRoot() + "/whole.mp4";
        // an earlier attempt at a longer clip failed at the reverse step and left its third segment
        Files.copy(new File(clip).toPath(), new File(FFmpegController.getInstance().getCachedDirPath(), "ffmpeg_segment_2.mp4").toPath());

        assertTrue(FFmpegController.getInstance().reverseVideo(clip, out));

        byte[] frames = brightness(out);
        assertEquals(40, frames.length, 1);
        assertEquals(brightnessAt(clip, 3.9), frames[0] & 0xff, 3);
        assertEquals(brightnessAt(clip, 0), frames[frames.length - 1] & 0xff, 3);
        assertTrue(streams(out).contains("audio"));
    }

    private String await() throws InterruptedException {
        // Waits at most 1200 × 50 ms = 60 s, idling the main looper each round so callbacks posted
        // to it run. On timeout it returns null, which fails the caller's check.
        for (int i = 0; i < 1200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getAndSet(null);
    }

    /** A 4 s, 10 fps clip whose brightness is 16 + 50 t, with the given lavfi sound (or none). */
    private String clip(String name, String sound) throws Exception {
        String path = tmp.getRoot() + "/" + name;
        List<String> args = new ArrayList<>();
        // A black 64×48 source at 10 fps for 4 s whose luma is redrawn as 16 + 50 T with neutral
        // chroma, so frames run from 16 at 0 s to 211 at 3.9 s.
        Collections.addAll(args, "-f", "lavfi", "-i", "color=black:s=64x48:r=10:d=4,geq=lum='16+50*T':cb=128:cr=128");
        if (sound != null) {
            Collections.addAll(args, "-f", "lavfi", "-i", sound, "-c:a", "aac");
        }
        Collections.addAll(args, "-c:v", "libx264", "-pix_fmt", "yuv420p", path);
        ffmpeg(args.toArray(new String[0]));
        return path;
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        Collections.addAll(cmd, "ffmpeg", "-y", "-v", "error");
        Collections.addAll(cmd, args);
        run(cmd.toArray(new String[0]));
    }

    /** One byte per frame: its mean brightness. */
    private static byte[] brightness(String path) throws Exception {
        // Each frame is scaled to one grey pixel and written raw, so the output has one byte per
        // frame.
        return runBytes("ffmpeg", "-v", "error", "-i", path, "-vf", "scale=1:1,format=gray", "-f", "rawvideo", "-");
    }

    private static int brightnessAt(String path, double seconds) throws Exception {
        // -ss before -i seeks the input, and only the one frame at that time is read.
        return runBytes("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", path, "-frames:v", "1",
                "-vf", "scale=1:1,format=gray", "-f", "rawvideo", "-")[0] & 0xff;
    }

    private static double duration(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    private static String streams(String path) throws Exception {
        // One codec type per line, such as video then audio, so callers look for the word audio.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path);
    }
}
