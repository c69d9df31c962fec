/*
 * Helpers that launch share, view, rating, feedback and social intents, turn files into shareable
 * URIs, and keep saved images in the media store. addToLibrary tags each row with the description
 * image_reverse and stores the date added in seconds; loadImages queries only rows carrying that
 * tag, newest first, and rebuilds the static galleryItems list from them, multiplying the date by
 * 1000 to format it. getFileUri is shared by shareFiles and openImageFile, so both use the same
 * URI scheme for a given platform level.
 */
package com.weldatro.you.video.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.weldatro.you.video.R;
import com.weldatro.you.video.model.ItemData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareUtils{
    /**
     * Replaced with a new list on each loadImages call, so a reference held from an earlier call
     * keeps the old items.
     */
    public static ArrayList<ItemData> galleryItems;

    public ShareUtils() {
    }

    public static void rateApp(Context context) {
        // Tries the store app through the market scheme first; if no activity handles it, the
        // catch opens the web page for the same package id.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent i = new Intent("android.intent.action.VIEW", uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void shareIntent(Context context, Intent intent, boolean share) {
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        Intent chooserIntent = null;
        if (share) {
            chooserIntent = Intent.createChooser(intent, context.getString(R.string.share_via));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

        } else {
            chooserIntent = createSetAsChooser(context, intent);
        }
        // The flags go on the chooser itself, not on the wrapped intent.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(chooserIntent);
    }


    public static Intent createSetAsChooser(Context context, Intent setIntent) {
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        Intent result = Intent.createChooser(setIntent, context.getString(R.string.setas));
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        return result;
    }

    public static Intent createShareImageIntent(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // The read-permission flag lets the receiving app open a content URI, such as one from
        // getFileUri on newer platforms.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return shareIntent;
    }


    public static void shareText(Context context, String message) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The message is followed by a colon and the store web link for this package, so the link
        // is sent even when message is empty.
        share.putExtra(Intent.EXTRA_TEXT, message + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, "Share"));
    }


    public static void sendFeedback(Context context, String appName, String emailFeedback) {
        // The mailto URI fixes the recipient, and ACTION_SENDTO limits the chooser to apps that
        // handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailFeedback, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Feedback");
        context.startActivity(Intent.createChooser(intent, "Feedback"));
    }

    public static Uri getFileUri(File file, Context context) {
        Uri uri;
        // From API 24 exposing a file URI to another app throws, so a FileProvider content URI is
        // built; the authority string must match the provider declared in the manifest. Older
        // levels get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    context,
                    "com.weldatro.you.video.provider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void openTwitter(Context context) {
        Intent intent;
        try {
            // getPackageInfo throws when the app isn't installed, which sends control to the web
            // profile instead.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=000000000000000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/ExampleStudio"));
        }
        context.startActivity(intent);
    }

    public static void openFacebook(Context context) {
        try {
            // If no activity handles the app URI, startActivity throws and the web page is opened
            // instead.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/000000000000000")));
        } catch (Exception e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/examplestudio")));
        }
    }

    public static void saveBitmapToCache(Context context, Bitmap bitmap, String name) {
        File cacheDir = context.getCacheDir();
        // An existing file of the same name in the cache directory is overwritten.
        File imageFile = new File(cacheDir, name);
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static Uri addToLibrary(ContentResolver resolver, Context context, String path) {
        // Capacity 6 matches the six columns put below.
        ContentValues values = new ContentValues(6);

        String stringTitle = new File(path).getName();
        values.put(MediaStore.Images.Media.TITLE, stringTitle);

        //size of picture
        values.put(MediaStore.Images.Media.SIZE, new File(path).length());

        //date added, in seconds as the media store keeps it and loadImages reads it
        DebugLog.log("addToLibrary " + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        // loadImages selects rows by this exact description, so changing it here hides newly added
        // images from the gallery unless that selection changes too.
        values.put(MediaStore.Images.Media.DESCRIPTION, "image_reverse");

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

        values.put(MediaStore.Images.Media.DATA, path);

        Uri url = null;
        try {
            // If the insert throws, url stays null; the scan broadcast is still sent and null is
            // returned.
            url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //send it
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url);
        context.sendBroadcast(intent);

        return url;
    }

    public static void deleteFromLibrary(ContentResolver resolver, String path) {
        // Deletes every row whose file path equals path; the path goes in as a selection argument,
        // not into the SQL text.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }


    public static void loadImages(ContentResolver resolver) {
        DebugLog.log("loadImage");
        List<String> versions = new ArrayList<>();
        SimpleDateFormat inSDF = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        // The list is recreated before querying, so on a null cursor it holds a single null entry
        // and on an empty result it stays empty.
        galleryItems = new ArrayList<>();
        final String[] projection = {MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED};
        final String selection = MediaStore.Images.Media.DESCRIPTION + " = 'image_reverse' ";
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            DebugLog.logWithTag("loadImage","222222");
            galleryItems.add(null);
        } else {
            DebugLog.logWithTag("loadImage","33333");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DebugLog.logWithTag("loadImage","444444");

                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));


                ItemData item = new ItemData(title, path, size, date);
                // DATE_ADDED is in seconds, so it is scaled by 1000 for Date and formatted as a
                // weekday, month, day and year string in the default locale.
                item.version = inSDF.format(new Date(date * 1000));

                // Only the first item seen for each day string is marked selected; with the
                // descending order that is the newest image of that day, and later ones from the
                // same day keep the default.
                if (versions.contains(item.version) == false) {
                    item.selected = true;
                    versions.add(item.version);
                }
                galleryItems.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }


    public static void shareFiles(List<File> files, Context context) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File f : files) {
            Uri uri = getFileUri(f, context);
            imageUris.add(uri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type lets the chooser offer targets for a mix of file types.
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    public static void openImageFile(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Without the read grant, a viewer given a FileProvider URI could not open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uriFile = getFileUri(file, context);
        intent.setDataAndType(uriFile, "image/*");
        context.startActivity(intent);
    }



    public static DisplayImageOptions buildAdConfig() {
        // Disables both disk and memory caching and applies EXIF orientation when decoding.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .considerExifParams(true)
                .build();
    }
}
