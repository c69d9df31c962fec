/*
 * Launches MenuActivity under Robolectric with native graphics and renders its window's decor view
 * into a bitmap, which is written out as a PNG. It then walks the view tree and prints every
 * visible button. The media provider is registered and the permissions are granted before the
 * activity is built, so the home screen comes up with storage already allowed instead of asking
 * for it.
 */
package com.weldatro.you.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric, its host here. It starts MyApplication and the
 * launcher activity with the media-store stand-in registered and storage granted, saves a picture of the home
 * screen to the file named by -Dstart.screenshot (home.png by default) and prints the screen's buttons.
 * Not a test: its name keeps it out of the test run; `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Running posted work lets the window lay out first; Bitmap.createBitmap throws
        // IllegalArgumentException when the width or height is zero.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative name resolves against the working directory; the absolute form is what gets
        // printed.
        File file = new File(System.getProperty("start.screenshot", "home.png")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + activity.getClass().getSimpleName() + "; home screen saved to " + file);
        printButtons(activity, screen);
    }

    /**
     * Depth-first in child order, skipping buttons that are not VISIBLE; a Button is not a
     * ViewGroup, so the walk stops there. A button with no id resource makes getResourceEntryName
     * throw Resources.NotFoundException.
     */
    private static void printButtons(Activity activity, View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("  button " + activity.getResources().getResourceEntryName(view.getId())
                    + ": " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
