package com.weldatro.you.video.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.activities.MenuActivity;
import com.weldatro.you.video.activities.picture.SavePicActivity;
import com.weldatro.you.video.cache.MediaScanner;

import java.io.File;
import java.util.Date;

/**
 * Saves a bitmap as a PNG in the output directory, adds it to the media library, then opens
 * SavePicActivity. Each task keeps its own context and bitmap; the saved path is held in a static
 * field, so a second task overwrites the path of the first.
 */
public class ImageSaver {
    private static String savedPath;

    public static class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private final Context appContext;
        private final Bitmap pendingBitmap;
        private final ProgressDialog progressDialog;
        private boolean saved;

        public SaveImageTask(Context context, Bitmap bitmap) {
            // This context is kept statically and later used to start SavePicActivity.
            appContext = context;
            pendingBitmap = bitmap;
            progressDialog = bsoft.com.lib_filter.filter.indicators.DialogUtils.createProgressDialog(context, context.getResources().getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (pendingBitmap != null) saved = saveImage(appContext, pendingBitmap);
            DebugLog.log("handleSaveImage  " + saved);
            if (saved) {
                ShareUtils.addToLibrary(appContext.getContentResolver(), appContext, savedPath);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // The bitmap is released whether or not saving worked, so callers must not use it
            // after the task finishes.
            if (pendingBitmap != null) bsoft.com.lib_filter.filter.gpu.GpuUtils.BitmapUtils.release(pendingBitmap);
            Log.d("onPostExecute ", "  " + savedPath);
            if (saved) {
                Intent intent = new Intent(appContext, SavePicActivity.class);
                intent.putExtra(ReverseConfig.PREF_SAVE_IMG_PATH, savedPath);
                appContext.startActivity(intent);
            }
        }
    }

    private static boolean saveImage(Context context, Bitmap bitmap) {
        DateFormat df = new DateFormat();
        // The name is built from the date and time to the second, with HH on the 24-hour clock.
        // Saves that give the same string write to the same file.
        File file = new File(MenuActivity.outputDir, "img" + df.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".png");

        // Set before writing, so savedPath names the attempted file even when saving fails.
        savedPath = file.getAbsolutePath();

        DebugLog.log("stringFilePath " + file.getAbsolutePath() + "__" + bitmap);

        boolean succ = FileUtils.saveBitmap(bitmap, file.getAbsolutePath());
        if (succ) {
            MediaScanner.scanFile(context, savedPath);
        }

        DebugLog.log("handleSaveImage " + succ);
        return succ;
    }
}
