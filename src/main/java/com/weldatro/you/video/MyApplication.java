package com.weldatro.you.video;

import android.app.Application;

import com.lorrono.ffmpeg.wrapper.FFmpegController;
import com.lorrono.ffmpeg.wrapper.FfmpegListener;
import com.e.a.b.a.g;
import com.e.a.b.c.c;
import com.e.a.b.d_2;
import com.e.a.b.e_2;

import java.io.File;

public class MyApplication extends Application {
    public static final boolean DEBUG = true;

    private void initImageLoader() {
        com.e.a.b.c_2 options = new com.e.a.b.c_2.a_2()
                .a(new c(200))
                .d(false)
                .b(false)
                .d();

        e_2.a_2 config = new e_2.a_2(this);
        config.b(3);
        config.a();
        config.a(g.LIFO);
        config.a(options);
        d_2.a().a(config.c());
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reports only whether dir itself was removed.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();

            // listFiles returns null on an I/O error or when dir is not a directory.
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
        // Runs on every launch, so cached files never survive a restart. The cache is cleared
        // before the image loader is configured.
        clearCaches();
        initImageLoader();
    }

    private void createNoMediaFile() {
        File nomedia = new File(getCacheDir(), ".nomedia");

        try {
            // A failure to create the marker is only logged, and startup continues.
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
