/*
 * Tests a video library fragment that reads MediaStore and groups videos under month headers.
 * Setup creates a 4 s clip with the ffmpeg command-line tool and copies it twice. It inserts a row
 * for each copy with a different taken time, attaches the fragment and waits for the list adapter.
 * The fragment loads and cuts videos off the main thread, so waits poll in real time and idle the
 * main looper between polls. Tests check the list order and grid layout, deleting, cutting into a
 * new entry, a cut that cannot replace its original, and an empty store.
 */
package com.weldatro.you.video.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.Commands;
import com.weldatro.you.video.R;
import com.weldatro.you.video.custom.video.VideoTimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlaresFragmentTest {
    /**
     * The application's resolver reaches the same provider the fragment queries, so rows inserted
     * here appear in its list.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private File dir;
    private FlaresFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A fresh folder for each test holds the three video files.
        dir = Files.createTempDirectory("library").toFile();
        // 4 s, a key frame every frame, so that a cut lands on whole seconds
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=4", "-g", "1",
                "-pix_fmt", "yuv420p", new File(dir, "a.mp4").getPath());
        // All three rows point at identical copies of one clip, so durations match and a cut can
        // be measured.
        Files.copy(new File(dir, "a.mp4").toPath(), new File(dir, "b.mp4").toPath());
        Files.copy(new File(dir, "a.mp4").toPath(), new File(dir, "c.mp4").toPath());
        // a falls in a later month than b and c, and c is later than b within their month, which
        // sets the expected order.
        addRow("a", 2025, Calendar.JANUARY, 15);
        addRow("b", 2024, Calendar.DECEMBER, 10);
        addRow("c", 2024, Calendar.DECEMBER, 20);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = FlaresFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * The stored duration of 4000 ms matches the clip; the "1.5" tag is checked later on the row a
     * cut creates.
     */
    private void addRow(String name, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day, 12, 0);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path(name));
        row.put(MediaStore.Video.Media.TITLE, name);
        row.put(MediaStore.Video.Media.ALBUM, "Bsoft_reverse");
        row.put(MediaStore.Video.Media.TAGS, "1.5");
        row.put(MediaStore.Video.Media.DURATION, 4000);
        row.put(MediaStore.Video.Media.DATE_TAKEN, date.getTimeInMillis());
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private String path(String name) {
        return new File(dir, name + ".mp4").getPath();
    }

    private static String run(String... command) throws Exception {
        // Trimmed so ffprobe's single number parses directly.
        return Commands.run(command).trim();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Waits up to 600 × 25 ms of real time; each pass idles the looper so results posted from
        // background work get delivered.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the condition still does not hold after the last idle.
        assertTrue(done.call());
    }

    private View row(int position) {
        // Runs every queued task, including delayed ones, so the row is bound and laid out before
        // its holder is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        View view = row(position);
        // Header rows are TextViews themselves; video rows carry their name in a child view.
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.video_name))).getText().toString();
    }

    private List<String> videoPaths() {
        List<String> paths = new ArrayList<>();
        // Lists the path of every video row in the order the provider returns them.
        try (Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsMonthsNewestFirstWithTheirVideosInAGrid() throws Exception {
        // Two month headers plus three videos.
        assertEquals(5, list.getAdapter().getItemCount());
        String[] expected = {"January 2025", "a", "December 2024", "c", "b"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(i));
        }
        // the header spans its row; the month's videos stand side by side under it
        assertTrue(row(2).getBottom() <= row(3).getTop());
        // Videos of one month share a row top and sit left to right.
        assertEquals(row(3).getTop(), row(4).getTop());
        assertTrue(row(3).getRight() <= row(4).getLeft());
    }

    @Test
    public void deleteNeedsOneSelectedVideoAndRemovesItsFileAndRow() throws Exception {
        click(R.id.btn_video_select);
        // Delete with nothing chosen must leave all three rows.
        click(R.id.btn_video_delete);
        assertEquals(3, videoPaths().size());

        click(R.id.btn_video_select);
        // Position 4 is b, the second video under the older month.
        row(4).performLongClick();
        click(R.id.btn_video_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(path("b")).exists());
        assertFalse(videoPaths().contains(path("b")));
        assertEquals(2, videoPaths().size());
        // Two headers and the two remaining videos.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void cutSavesTheChosenRangeAsANewEntry() throws Exception {
        // The retriever is stubbed with the clip's length, since the fragment reads the duration
        // through it.
        ShadowMediaMetadataRetriever.addMetadata(path("c"), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        row(3).findViewById(R.id.star).performClick();
        click(R.id.btn_cat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        VideoTimelineView timeline = find(dialog.getWindow().getDecorView());
        int width = timeline.getWidth();
        // Drags the left handle from the start to 30 % and the right handle from the end to 80 %.
        drag(timeline, 1, width * 0.3f);
        drag(timeline, width - 1, width * 0.8f);
        assertTrue(timeline.getLeftProgress() > 0.2f && timeline.getLeftProgress() < 0.4f);
        // Rounds handle positions to whole seconds of the 4 s clip; for example 0.3 × 4 = 1.2
        // gives 1 and 0.8 × 4 = 3.2 gives 3, so about 2 s is expected.
        int start = Math.round(timeline.getLeftProgress() * 4);
        int end = Math.round(timeline.getRightProgress() * 4);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> videoPaths().size() == 4);

        List<String> paths = videoPaths();
        // The only path left is the new cut.
        paths.removeAll(java.util.Arrays.asList(path("a"), path("b"), path("c")));
        String out = paths.get(0);
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out));
        assertEquals(end - start, seconds, 0.3);
        assertTrue(new File(path("c")).exists());
        try (Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.TAGS},
                MediaStore.Video.Media.DATA + "=?", new String[]{out}, null)) {
            assertTrue(c.moveToFirst());
            // The cut's row carries over the original's tag value.
            assertEquals(1.5f, c.getFloat(0), 0f);
        }
        // Four videos and three headers, so the cut appears under a month header of its own.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void cutThatCannotReplaceTheOriginalKeepsBoth() throws Exception {
        // the save folder is on another volume than the video, so the cut cannot be moved onto it
        File saves = Files.createTempDirectory(new File("/dev/shm").toPath(), "saves").toFile();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("video_path", saves.getPath()).commit();
        ShadowMediaMetadataRetriever.addMetadata(path("c"), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        row(3).findViewById(R.id.star).performClick();
        click(R.id.btn_cat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // "delete the original after cutting"
        ((ViewGroup) find(dialog.getWindow().getDecorView()).getParent()).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button becoming enabled again shows the cut job has ended.
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // With the option to delete the original chosen, the original and all four rows still
        // remain.
        assertTrue(new File(path("c")).exists());
        assertEquals(4, videoPaths().size());
        for (File saved : saves.listFiles()) {
            saved.delete();
        }
        saves.delete();
    }

    @Test
    public void withoutAMediaStoreTheLibraryOpensEmpty() throws Exception {
        // Resetting drops the registered provider, so the new fragment finds no store to query.
        ShadowContentResolver.reset();
        fragment = FlaresFragment.newInstance(null);
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView empty = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    /**
     * Depth-first search that returns the first timeline found, or null.
     */
    private static VideoTimelineView find(View view) {
        if (view instanceof VideoTimelineView) {
            return (VideoTimelineView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoTimelineView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // Touches at mid-height with events 10 ms apart, so the view sees a down, a move and an
        // up.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, y, 0));
    }
}
