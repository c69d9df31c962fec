/*
 * Gathers static helpers for saving: it names the output file of a save, registers the finished
 * file in the media store, and later updates or deletes that row by id. It also formats times and
 * shows error alerts. addToLibrary returns the row id that deleteVideo, updateDuration and
 * updateLibrary take, and deleteVideo skips the -1 it returns on failure. Every media-store call
 * goes through videoUri, which appends the id to the external video table.
 */
package com.weldatro.you.video.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.library.VideoLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations as text, the saved videos' rows in the media store (album 'Bsoft_reverse', the speed
 * in TAGS), the output file of a save, and the error dialogs.
 */
public final class DurationFormatter {
    private static final String TAG = DurationFormatter.class.getSimpleName();
    private static final String ALBUM = "Bsoft_reverse";

    private DurationFormatter() {
    }

    /**
     * Widens to long and formats the same way.
     */
    public static String format(int ms) {
        return formatDuration(ms);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        // Whole seconds, truncated: 999 ms gives 0 and shows "0:00".
        long s = ms / 1000;
        if (s >= 3600) {
            // For example, 3723000 ms is 3723 s: 3723/3600 = 1, 3723/60%60 = 2 and 3723%60 = 3, so
            // "1:02:03".
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        // For example, 65000 ms is 65 s, giving "1:05"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String getDefaultVideoPath() {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES),
                ReverseConfig.FOLDER_NAME).getPath();
    }

    /**
     * A new file path for a save, in the folder chosen in the settings (pref video_path) or the
     * default one, which is created if needed.
     */
    public static String getOutputDirectory(Context context) {
        // A stored video_path wins; otherwise the Movies folder under external storage plus
        // ReverseConfig.FOLDER_NAME is used.
        File dir = new File(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("video_path", getDefaultVideoPath()));
        // Creates the folder and any missing parents so the cut or save can open the file there.
        dir.mkdirs();
        // Milliseconds in the name keep two saves made within one second apart.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "video_" + name + ".mp4").getPath();
    }

    /**
     * Registers a saved video in the media store with its speed, and returns the row id, or -1
     * when it cannot be registered.
     */
    public static int addToLibrary(Context context, String path, float speed) {
        try {
            File file = new File(path);
            String title = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            // The title is the name without its last extension: "clip.final.mp4" gives
            // "clip.final".
            values.put(MediaStore.Video.Media.TITLE, title.contains(".") ? title.substring(0, title.lastIndexOf('.')) : title);
            values.put(MediaStore.Video.Media.ALBUM, ALBUM);
            // Speed is stored as text, so 0.5f becomes "0.5".
            values.put(MediaStore.Video.Media.TAGS, String.valueOf(speed));
            values.put(MediaStore.Video.Media.DURATION, VideoLoader.extractDuration(file));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri means nothing was inserted; otherwise the long id is narrowed to int.
            return uri == null ? -1 : (int) ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.logError(TAG, "addToLibrary " + e);
            return -1;
        }
    }

    /**
     * Registers a cut copy like a save; rating holds the speed of the original.
     */
    public static void saveVideoCopy(Context context, String path, float rating) {
        // The row id is not needed here, so the result is dropped.
        addToLibrary(context, path, rating);
    }

    public static void deleteVideo(int id, ContentResolver resolver) {
        // Negative ids, such as the -1 from a failed addToLibrary, are skipped.
        if (id >= 0) {
            resolver.delete(videoUri(id), null, null);
        }
    }

    public static void removeFromLibrary(int id, ContentResolver resolver) {
        deleteVideo(id, resolver);
    }

    public static void updateDuration(int id, int duration, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, duration);
        resolver.update(videoUri(id), values, null, null);
    }

    public static void updateLibrary(String title, String path, int id, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DATA, path);
        resolver.update(videoUri(id), values, null, null);
    }

    public static void showError(Context context, int title, int message) {
        showErrorDialog(context, title, message, null);
    }

    /**
     * A null onOk still closes the dialog on OK, as AlertDialog buttons do.
     */
    public static void showErrorDialog(Context context, int title, int message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, onOk)
                .show();
    }

    private static Uri videoUri(int id) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
