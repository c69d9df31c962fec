package com.weldatro.you.video.activities.video;

import static com.weldatro.you.video.Commands.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.MenuActivity;
import com.weldatro.you.video.custom.video.MyRangedSeekBar;
import com.weldatro.you.video.ui.edit.SavedVideoFragment;
import com.weldatro.you.video.util.DurationFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Music under the edited video, and the settings, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String clip;
    private String song;
    private ActivityController<VideoFunActivity> editing;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // the clip's own sound is a soft 440 Hz tone; the song is nearly silent for 3 s, then loud
        clip = tmp.getRoot() + "/clip.mp4";
        ffmpeg("-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=4", "-f", "lavfi", "-i", "sine=f=440:d=4",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip);
        song = Environment.getExternalStorageDirectory() + "/song.mp3";
        ffmpeg("-f", "lavfi", "-i", "aevalsrc='if(lt(t,3),0.01,0.9)*sin(2*PI*1000*t)':d=6", song);
        playable(clip, 4000);
        playable(song, 6000);
        playable(RuntimeEnvironment.getApplication().getCacheDir() + "/au_tmp.mp3", 3000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        row.put(MediaStore.Audio.Media.ARTIST, "tone");
        row.put(MediaStore.Audio.Media.DURATION, 6000);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        row.put(MediaStore.Audio.Media.DATA, tmp.getRoot() + "/gone.mp3");
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "gone.mp3");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void musicRangeIsLaidUnderTheSavedVideoAndRemoveTakesItAway() throws Exception {
        VideoFunActivity editor = openEditor();
        VideoFunActivity picker = openPicker(editor);
        RecyclerView list = shownList(picker);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("song.mp3", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        idle();
        assertEquals(R.drawable.ic_pause_24dp, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        View expanded = list.getChildAt(1);
        dragLeftThumbToMiddle((MyRangedSeekBar) expanded.findViewById(R.id.range_seek_bar));
        expanded.findViewById(R.id.button).performClick();
        handBack(editor, picker);

        // opened again: the recent tab shows the song with "Remove"; back cancels and keeps the music
        picker = openPicker(editor);
        list = shownList(picker);
        idle();
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(picker.getString(R.string.remove), ((TextView) list.getChildAt(1).findViewById(R.id.button)).getText().toString());
        picker.onBackPressed();
        handBack(editor, picker);

        File folder = new File(DurationFormatter.getDefaultVideoPath());
        // the saved sound is the loud second half of the song, not the quiet first half nor the clip's tone
        assertEquals(-4.4, meanVolume(save(editor, folder)), 2);

        // a new edit: the song is picked, then removed from the recent tab; the clip keeps its own sound
        editor = openEditor();
        picker = openPicker(editor);
        shownList(picker).getChildAt(0).performClick();
        idle();
        shownList(picker).getChildAt(1).findViewById(R.id.button).performClick();
        handBack(editor, picker);
        picker = openPicker(editor);
        idle();
        shownList(picker).getChildAt(1).findViewById(R.id.button).performClick();
        handBack(editor, picker);
        assertEquals(meanVolume(clip), meanVolume(save(editor, folder)), 1);
    }

    @Test
    public void aSongThatCannotBePlayedStillOpensAndGivesItsRange() throws Exception {
        String broken = Environment.getExternalStorageDirectory() + "/broken.mp3";
        Files.write(new File(broken).toPath(), new byte[64]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("not audio"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, broken);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "broken.mp3");
        row.put(MediaStore.Audio.Media.DURATION, 6000);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        VideoFunActivity picker = openPicker(openEditor());
        RecyclerView list = shownList(picker);
        list.getChildAt(0).performClick();
        idle();
        // drawn again (as when scrolled back), then the range moved, play tapped and the song chosen
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(R.drawable.ic_play_blue_24dp, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        dragLeftThumbToMiddle(list.getChildAt(1).findViewById(R.id.range_seek_bar));
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        list.getChildAt(1).findViewById(R.id.button).performClick();
        assertEquals(broken, shadowOf(picker).getResultIntent().getStringExtra("music_path"));
    }

    @Test
    public void theTabIsChangedAndThePickerLeftBeforeTheListsAreLoaded() throws Exception {
        VideoFunActivity editor = openEditor();
        editor.findViewById(R.id.add_music_btn).performClick();
        // the lists load one after the other in the background; here they wait until the user has moved on
        CountDownLatch held = new CountDownLatch(1), loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<VideoFunActivity> picker = Robolectric.buildActivity(VideoFunActivity.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup();
        ((ViewPager) picker.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        picker.pause().stop().destroy();
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        held.countDown();
        loaded.await();
        idle();
    }

    @Test
    public void settingsChangeTheEncodingTheSaveFolderAndTheLanguageAndOpenTheAboutPages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(VideoFunActivity.class, intent).setup().get();
        idle();

        choose(settings, "video_quality", 4);
        assertEquals("30%", preference(settings, "video_quality").getSummary().toString());
        choose(settings, "encoder_mode", 2);
        File folder = new File(Environment.getExternalStorageDirectory(), "MyVideos");
        folder.mkdirs();
        click(settings, "video_path");
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnCancel).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals(DurationFormatter.getDefaultVideoPath(), preference(settings, "video_path").getSummary().toString());
        click(settings, "video_path");
        chooser = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        for (int i = 0; i < folders.getCount(); i++) {
            if ("MyVideos".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        idle();
        assertEquals(folder.getPath(), preference(settings, "video_path").getSummary().toString());

        click(settings, "more_app");
        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
        click(settings, "feedback_key");
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, "contributor_key");
        idle();
        assertEquals(settings.getString(R.string.contributors), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Locale before = Locale.getDefault();
        try {
            choose(settings, "bsoft_language", 3);
            assertTrue(settings.isFinishing());
            Activity again = Robolectric.buildActivity(VideoFunActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            idle();
            assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("français", preference(again, "bsoft_language").getSummary().toString());
        } finally {
            Locale.setDefault(before);
        }

        // the next save: twice as fast, encoded with the chosen quality and mode, into the chosen folder
        VideoFunActivity editor = openEditor();
        SeekBar speed = (SeekBar) editor.findViewById(R.id.speed_seekbar);
        while (speed.getProgress() < speed.getMax()) {
            speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        String saved = save(editor, folder);
        String x264 = new String(Files.readAllBytes(new File(saved).toPath()), "ISO-8859-1");
        assertTrue(x264.contains("crf=28.0"));
        assertTrue(x264.contains(" subme=4 "));
    }

    private static Preference preference(Activity settings, String key) {
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_main)).findPreference(key);
    }

    /** Taps the settings row of the preference. */
    private static void click(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference(settings, key)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        idle();
    }

    /** Taps the row of a list preference, then the entry at index. */
    private static void choose(Activity settings, String key, int index) {
        click(settings, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private VideoFunActivity openEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFunActivity.class)
                .putExtra("video_uri", Uri.fromFile(new File(clip)));
        VideoFunActivity screen = (editing = Robolectric.buildActivity(VideoFunActivity.class, intent)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        return screen;
    }

    private VideoFunActivity openPicker(VideoFunActivity editor) throws Exception {
        editor.findViewById(R.id.add_music_btn).performClick();
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        final VideoFunActivity picker = Robolectric.buildActivity(VideoFunActivity.class, intent).setup().get();
        waitFor(() -> shownList(picker) != null && shownList(picker).getChildCount() > 0);
        return picker;
    }

    private void handBack(VideoFunActivity editor, VideoFunActivity picker) throws Exception {
        assertTrue(picker.isFinishing());
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the user leaves the app while the music is cut, then comes back
        editing.pause().stop();
        idle();
        waitFor(() -> editor.getSupportFragmentManager().getFragments().size() == 1);
        editing.restart().resume();
    }

    private String save(VideoFunActivity editor, File folder) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // the user leaves the app while the video is saved; the saved video is still shown
        editing.pause().stop();
        waitFor(() -> editor.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SavedVideoFragment);
        File[] saved = folder.listFiles();
        Arrays.sort(saved);
        return saved[saved.length - 1].getPath();
    }

    /** The page of the music picker that is on screen, or null before it is laid out. */
    private static RecyclerView shownList(Activity picker) {
        ViewPager pager = (ViewPager) picker.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return (RecyclerView) page.findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** A finger finds the left thumb, then drags it to the middle of the bar. */
    private static void dragLeftThumbToMiddle(View bar) {
        float x = 0;
        while (!bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x))) {
            x++;
        }
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, bar.getWidth() / 2f));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bar.getWidth() / 2f));
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    private static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static double meanVolume(String path) throws Exception {
        String volume = run("ffmpeg", "-v", "info", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        return Double.parseDouble(volume.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        Collections.addAll(cmd, args);
        run(cmd.toArray(new String[0]));
    }
}
