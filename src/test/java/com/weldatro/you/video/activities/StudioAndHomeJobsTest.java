/*
 * Drives StudioActivity and MenuActivity end to end under Robolectric. openStudio grants storage,
 * builds home, lets the test put its media in place and only then clicks the studio button, so the
 * studio's first load sees that media. The studio is kept in a field that click, preview and the
 * tests all share. The video page lists copies saved through DurationFormatter, and the picture
 * page lists media-store rows added through ShareUtils.addToLibrary, whose ShareUtils.galleryItems
 * list is checked after deletes. After each action the helpers idle the main looper so posted work
 * and dialogs settle before anything is asserted.
 */
package com.weldatro.you.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.karumi.dexter.DexterActivity;
import com.weldatro.you.video.R;
import com.weldatro.you.video.editor.PreviewFragment;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** The studio's video library and saved pictures, and the home screen, each run from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StudioAndHomeJobsTest {
    /**
     * Granting and denying use this same list, so the home screen sees all three allowed or all
     * three refused.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Resolved per test instance, so it is always the application Robolectric built for the
     * current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity studio;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh media provider; a test may register its own subclass
        // afterwards to replace it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // FileProvider keeps its roots in a static cache, which outlives Robolectric's storage folder of one test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence setAccessible; if the field name changes, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts home with storage allowed, lets the test save its media, then opens the studio from home. */
    private ViewPager openStudio(Callable<Void> saveMedia) throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Runs between home's setup and the studio click, so whatever it saves exists when the
        // studio first loads its lists.
        saveMedia.call();
        home.findViewById(R.id.btn_studio).performClick();
        // The intent fired by the click is passed in, so the studio receives whatever extras home
        // put on it.
        studio = Robolectric.buildActivity(StudioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) studio.findViewById(R.id.pager_studio);
    }

    private void click(int id) {
        studio.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int which) {
        // The latest dialog may be a framework or a support AlertDialog; getButton exists on each
        // class separately, hence the cast by type. which is one of the DialogInterface.BUTTON_
        // constants.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Running to the end of the queue includes delayed tasks, so the RecyclerView has laid out
        // its rows; a row not yet laid out has no view holder, and the call below would throw.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of 25 ms, about 10 s; each round idles the main looper so results
        // posted from background work can land, and the final assert fails if the condition still
        // does not hold.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void videoLibrarySharesOneSelectedVideoAndMovesToThePictures() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        File clip = new File(dir, "clip.mp4");
        ViewPager pager = openStudio(() -> {
            dir.mkdirs();
            // A 1-second, 32x24 clip; inheritIO sends ffmpeg's errors to the test output, and -y
            // lets it overwrite a leftover file.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=size=32x24:rate=5:duration=1", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
            assertEquals(0, ffmpeg.waitFor());
            Files.copy(clip.toPath(), new File(dir, "other.mp4").toPath());
            for (String name : new String[]{"clip", "other"}) {
                // Robolectric's metadata retriever answers only for paths given metadata, so both
                // files are given a 1000 ms duration.
                ShadowMediaMetadataRetriever.addMetadata(new File(dir, name + ".mp4").getPath(),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            }
            DurationFormatter.saveVideoCopy(app, clip.getPath(), 2f);
            DurationFormatter.saveVideoCopy(app, new File(dir, "other.mp4").getPath(), 1f);
            return null;
        });
        RecyclerView list = (RecyclerView) studio.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter() != null);
        // Two saved videos make three items; the loop below looks for video rows only at positions
        // 1 and 2, so position 0 is not one of the videos.
        assertEquals(3, list.getAdapter().getItemCount());

        // sharing needs exactly one video: with both selected it only warns
        click(R.id.btn_video_select);
        click(R.id.btn_video_share);
        // The warning comes up as a dialog whose message text is compared with the resource
        // string.
        assertEquals(app.getString(R.string.warning_choose_message), message());
        // null means no share chooser was started.
        assertNull(shadowOf(studio).getNextStartedActivity());

        // Pressing select again clears the selection made above; a long press then marks only the
        // row whose name is clip.
        click(R.id.btn_video_select);
        for (int i = 1; i < 3; i++) {
            if (text(row(list, i), R.id.video_name).equals("clip")) {
                row(list, i).performLongClick();
            }
        }
        click(R.id.btn_video_share);
        // The share goes out inside a chooser; its EXTRA_INTENT holds the ACTION_SEND.
        Intent send = shadowOf(studio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content Uri from the app's FileProvider: the external root followed by
        // the file's path under external storage.
        assertEquals("content://com.weldatro.you.video.provider/external/Movies/clip.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // This button moves the pager to the pictures page, index 1.
        click(R.id.image_move_studio);
        assertEquals(1, pager.getCurrentItem());
    }

    private static String message() {
        // Reads the platform's android.R.id.message view from the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savedPicturesListByDaySelectShareDeletePreviewAndBack() throws Exception {
        ViewPager pager = openStudio(() -> {
            // three saved pictures registered as the editors register them: two on one day, one the day before
            for (int i = 0; i < 3; i++) {
                Uri row = savePicture(i);
                Calendar day = Calendar.getInstance();
                // Hours 12, 11 and 10 for i = 0, 1, 2 make each picture older than the one before;
                // the list shows the newest first, so img0 is at position 0 and img2, on the
                // earlier day, is last.
                day.set(2024, Calendar.MARCH, i < 2 ? 5 : 4, 12 - i, 0);
                ContentValues date = new ContentValues();
                // DATE_ADDED is in seconds, hence milliseconds divided by 1000.
                date.put(MediaStore.Images.Media.DATE_ADDED, day.getTimeInMillis() / 1000);
                app.getContentResolver().update(row, date, null, null);
            }
            return null;
        });
        click(R.id.image_move_studio);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = (RecyclerView) studio.findViewById(R.id.rc_studio);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("img0.png", text(row(list, 0), R.id.tv_name));
        assertEquals("Tue, Mar 5, 2024", text(row(list, 0), R.id.header_tv));
        // The day header shows only on the first row of each day; later rows of the same day hide
        // it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.header_tv).getVisibility());
        assertEquals("Mon, Mar 4, 2024", text(row(list, 2), R.id.header_tv));

        // select one (a long press; its click is swallowed), then all, and share them
        select(list, 0);
        // title_items is formatted with the selected count, 1 here and 3 after select-all.
        assertEquals(app.getString(R.string.title_items, 1), text(studio.getWindow().getDecorView(), R.id.tv_studio));
        click(R.id.btn_studio_select_all);
        assertEquals(app.getString(R.string.title_items, 3), text(studio.getWindow().getDecorView(), R.id.tv_studio));
        click(R.id.btn_studio_share);
        Intent send = shadowOf(studio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        // Streams follow list order, so the oldest picture, img2, is the third.
        assertEquals("content://com.weldatro.you.video.provider/external/Pictures/img2.png", streams.get(2).toString());

        // clear, select the oldest and delete it: "no" keeps it, "yes" removes it
        click(R.id.btn_studio_select_all);
        assertEquals(View.GONE, studio.findViewById(R.id.btn_studio_delete).getVisibility());
        select(list, 2);
        click(R.id.btn_studio_delete);
        // The negative answer keeps both the row and the file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(picture(2).exists());
        click(R.id.btn_studio_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(picture(2).exists());
        // galleryItems shrinks with the list, so the shared list and the adapter stay in step.
        assertEquals(2, ShareUtils.galleryItems.size());

        // a tap previews; back closes the preview; delete in the preview removes the shown picture
        row(list, 0).findViewById(R.id.btn_item_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preview());
        // With a preview shown, back removes it instead of leaving the studio.
        studio.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(preview());
        row(list, 1).findViewById(R.id.btn_item_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After img2 is gone the list is img0, img1, so row 1 is img1, and that is the file
        // deleted here.
        preview().getView().findViewById(R.id.btn_preview_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(preview());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("img0.png", text(row(list, 0), R.id.tv_name));
        assertFalse(picture(1).exists());
        assertTrue(picture(0).exists());

        // back with a selection only clears it; the next back leaves
        select(list, 0);
        studio.onBackPressed();
        assertFalse(studio.isFinishing());
        // isDone false on the remaining item shows that back cleared its mark.
        assertFalse(ShareUtils.galleryItems.get(0).isDone());
        assertEquals(View.GONE, studio.findViewById(R.id.btn_studio_share).getVisibility());
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
    }

    /**
     * Writes an 8x8 PNG to Pictures/img<i>.png and registers it through ShareUtils.addToLibrary;
     * the returned row Uri lets the caller change its date afterwards.
     */
    private Uri savePicture(int i) throws Exception {
        File file = picture(i);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ShareUtils.addToLibrary(app.getContentResolver(), app, file.getPath());
    }

    /** The media store, keeping the picture cursors that it hands out. */
    public static class PictureCursors extends MediaProvider {
        /**
         * Static so the test can read it after the provider instance built by Robolectric has
         * served the queries; only queries on the external images Uri are recorded.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void backOnTheVideoPageLeavesThoughAPictureIsMarkedAndThePictureCursorIsClosed() throws Exception {
        // Registered after setUp's provider, so this subclass answers the media authority for this
        // test only.
        Robolectric.setupContentProvider(PictureCursors.class, "media");
        ViewPager pager = openStudio(() -> {
            savePicture(0);
            return null;
        });
        click(R.id.image_move_studio);
        select((RecyclerView) studio.findViewById(R.id.rc_studio), 0);
        // By the time a picture is selected, at least one picture cursor has been handed out and
        // every recorded one must be closed.
        assertFalse(PictureCursors.handedOut.isEmpty());
        for (Cursor cursor : PictureCursors.handedOut) assertTrue(cursor.isClosed());

        // Back on the video page finishes the studio even though a picture is still marked on the
        // other page.
        pager.setCurrentItem(0);
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
    }

    private static File picture(int i) {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/img" + i + ".png");
    }

    /**
     * Both events go to the same item button: the long press starts selection and marks the row; a
     * plain performClick alone is what opens a preview.
     */
    private static void select(RecyclerView list, int position) {
        View item = row(list, position).findViewById(R.id.btn_item_studio);
        item.performLongClick();
        item.performClick();
    }

    /**
     * Returns null when no preview is shown, which the tests use to tell that back or delete
     * closed it.
     */
    private PreviewFragment preview() {
        return (PreviewFragment) ((android.support.v4.app.FragmentActivity) studio).getSupportFragmentManager()
                .findFragmentById(R.id.container_pic_studio);
    }

    @Test
    public void homeAsksForStorageMakesTheFolderRatesAndLeavesThroughTheExitDialog() throws Exception {
        // outputDir is static and may hold a folder left by an earlier test; reverse order sorts
        // children before their parents, so each directory is empty when it is deleted.
        File folder = new File(MenuActivity.outputDir);
        if (folder.exists()) {
            try (Stream<Path> made = Files.walk(folder.toPath())) {
                made.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // With all three refused, home hands the request to Dexter's screen instead of making the
        // folder.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // Dexter asks from its own screen; the user refuses there
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Sized to the request, so every permission asked for comes back denied.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
        // While the permissions are refused, the output folder is not made.
        assertFalse(folder.exists());

        // the settings dialog opens the app's settings page; allowed there, the check runs again
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getData().toString());
        // On this request code, returning from settings runs the permission check again, even with
        // a cancelled result code, as when a user simply comes back.
        assertEquals(101, settings.requestCode);
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(folder.isDirectory());

        home.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store page for this package through the market scheme.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // back asks first: cancel stays home, OK leaves
        home.onBackPressed();
        // The negative button dismisses the exit dialog and leaves home running.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
