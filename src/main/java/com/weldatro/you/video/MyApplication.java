/*
 * Sets up process-wide state when the app starts. It initialises both FFmpeg wrapper classes with
 * the application context, empties the cache directory and puts an empty .nomedia marker back in
 * it, then configures the shared ImageLoader singleton. onCreate runs these steps in that order,
 * so the cache is cleared before any image loading is configured.
 */
package com.weldatro.you.video;

import android.app.Application;

import com.lorrono.ffmpeg.wrapper.FFmpegController;
import com.lorrono.ffmpeg.wrapper.FfmpegListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class MyApplication extends Application {
    public static final boolean DEBUG = true;

    /**
     * By default images fade in over 200 ms and are cached neither in memory nor on disk. Tasks
     * run last-in first-out, so the most recently queued request is served first.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Deletes depth-first, because a directory that still has entries cannot be deleted. The
     * result reflects only the deletion of dir itself: failures on children are ignored, and a dir
     * that does not exist returns false.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (int i = 0 ; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursive(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }

        return dir.delete();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        FFmpegController.init(this);
        FfmpegListener.init(this);
        clearCaches();
        initImageLoader();
    }

    /**
     * Any failure to create the marker is printed and then ignored, so startup carries on.
     */
    private void createNoMediaFile() {
        File nomedia = new File(getCacheDir(), ".nomedia");

        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearCaches() {
        MyApplication.deleteRecursive(getCacheDir());
        createNoMediaFile();
    }
}
