// Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: see the class comment.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media store, the host's content provider for the authority "media"
 * (android.provider.MediaStore), which Robolectric does not have. Tests and the start command
 * register it with Robolectric.setupContentProvider(MediaProvider.class, "media"). It keeps the
 * video, audio and image rows, with the columns that the app reads and writes, in an SQLite
 * database, at content://media/VOLUME/(video|audio|images)/media, and one row at .../media/ID.
 */
public class MediaProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("video", "audio", "images");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " album TEXT, tags TEXT, category TEXT, duration INTEGER, datetaken INTEGER)");
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, artist TEXT, duration INTEGER, is_music INTEGER)");
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _size INTEGER, date_added INTEGER, description TEXT, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !TABLES.contains(path.get(1))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(1);
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    /**
     * sortOrder may end in a LIMIT, as the app's queries use it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values go into the table as given and nothing is filled in: a column outside this
        // schema, such as a video's _display_name or relative_path, makes SQLiteDatabase.insert
        // fail and return -1, so this gives null, whereas Android's media store accepts such
        // columns.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    /**
     * Deletes the rows and, as the media store does, the files named in their _data column.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(0) != null) {
                    new File(rows.getString(0)).delete();
                }
            }
        }
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This always gives null, whereas Android's media store gives a MIME type for its media
        // URIs.
        return null;
    }
}
