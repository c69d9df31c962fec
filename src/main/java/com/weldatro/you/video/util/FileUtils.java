/*
 * Turns Uris returned by pickers into file paths and offers small file tasks. getPath checks the
 * Uri kind in a fixed order: a plain file first, then document Uris by provider, then any other
 * content Uri. Every media-store lookup ends in getDataColumn, which reads the _data column of the
 * first matching row. The other methods stand alone: extension parsing, listing plain files,
 * writing a bitmap as PNG, and copying a file byte for byte.
 */
package com.weldatro.you.video.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: the path behind a picked Uri, extensions, listing, PNG saving and copying.
 */
public class FileUtils {

    /**
     * The file path behind a file:, content: (media store) or document Uri, as the gallery, the file
     * picker and the camera hand them back; null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris exist only from API 19. They are checked before the general content case
        // because they also use the content scheme.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // For example, the id "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                // giving the external storage root plus "/DCIM/a.jpg". An id with no colon gives
                // the root with a trailing slash.
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself: "raw:/sdcard/Download/x.mp4" gives
                // "/sdcard/Download/x.mp4".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Otherwise the id is the numeric download id, which is appended to the public
                // downloads table and looked up.
                return getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // For example, "image:42" queries the images table for _id 42; any type other than
                // image or audio uses the video table.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Any other document provider gives null here.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried as it is, such as a media-store row from the gallery.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested; a null selection takes the Uri's own row.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; with no row the method falls through to null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            DebugLog.logError("FileUtils", "getDataColumn " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The extension of the file name without the dot, in lower case; "" when there is none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // For example, "clip.MP4" gives "mp4" and "a.tar.gz" gives "gz". "dir.v2/file" gives ""
        // because only the name part is searched.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The files directly in dir; empty when dir cannot be listed. */
    public static List<File> listFiles(File dir) {
        List<File> result = new ArrayList<>();
        // Null when dir is not a folder or cannot be read; folders inside it are left out.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality of 100 has no effect; the result is whether compress
            // wrote the image.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DebugLog.logError("FileUtils", "saveBitmap " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failed close is ignored, so the compress result stands.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB at a time until read signals the end; an existing dst is
                // overwritten.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when copying throws, out before in, and the
                // exception still reaches the caller.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
