/*
 * Checks what MyApplication does at start-up, how BaseActivity applies a saved language and a few
 * FileUtils rules, all under Robolectric. The first test plants a file in the cache and calls
 * onCreate a second time on the already-created application. It then expects the cache emptied, a
 * .nomedia marker made and the ImageLoader singleton initialised. The second test writes the
 * language preference before the activity exists and reads the locale back from both the JVM
 * default and the activity's resources. The JVM default is restored after every test so later
 * tests keep their own locale.
 */
package com.weldatro.you.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.activities.BaseActivity;
import com.weldatro.you.video.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put it back.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void startUpEmptiesTheCacheMarksItAndReadiesTheImageLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest; this guards that the
        // test really runs MyApplication's code.
        assertTrue(app instanceof MyApplication);
        File stale = new File(app.getCacheDir(), "stale.mp4");
        new FileOutputStream(stale).close();

        // Robolectric already ran onCreate once while setting up; calling it again after the stale
        // file exists is what makes the cache cleanup observable.
        app.onCreate();

        assertFalse(stale.exists());
        assertTrue(new File(app.getCacheDir(), ".nomedia").exists());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void baseActivityAppliesTheSavedLanguage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("bsoft_language", "fr").commit();

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();

        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", activity.getBaseContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void fileUtilsPathExtensionListAndCopyRules() throws Exception {
        File dir = Files.createTempDirectory("fu").toFile();
        File src = new File(dir, "Clip.MP4");
        Files.write(src.toPath(), new byte[]{1, 2, 3, 4});
        new File(dir, "sub").mkdir();

        assertEquals(src.getAbsolutePath(), FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(src)));
        // The extension comes back in lower case: Clip.MP4 gives mp4.
        assertEquals("mp4", FileUtils.getFileExtension(src.getPath()));
        // A name with no dot yields an empty string, not null.
        assertEquals("", FileUtils.getFileExtension(new File(dir, "noext").getPath()));
        List<File> listed = FileUtils.listFiles(dir);
        // The folder holds Clip.MP4 and the directory sub, so a count of 1 shows that directories
        // are left out.
        assertEquals(1, listed.size());

        File dst = new File(dir, "copy.mp4");
        FileUtils.copyFile(src, dst);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
    }
}
