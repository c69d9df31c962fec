/*
 * Runs the three picture editors from the home screen to a saved file. openOn clicks a home
 * button, builds PictureFunActivity from the fired intent and answers its picker with a PNG
 * written to external storage. saved waits for the save by queuing a latch on AsyncTask's serial
 * executor behind any task already there. It then checks that SavePicActivity was started with a
 * PNG directly inside MenuActivity.outputDir and that a media-store row with description
 * image_reverse was added. Native graphics mode is needed because the checks decode and compare
 * real pixels. Each test also covers a refusal or cancel path, which must finish the screen and
 * leave the output folder empty.
 */
package com.weldatro.you.video.activities.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.MenuActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Blur, scrapbook (crop, rotate, flip) and effect, each from the home screen to the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurScrapbookEffectSaveTest {
    private MenuActivity menu;

    @Before
    public void startHome() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        // A process fixes the output folder once, from its external storage; each test here has storage of its own.
        MenuActivity.outputDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/ Reverse Image ";
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(Bitmap bitmap, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // PNG is lossless, so the picked file keeps the exact colours the asserts compare against.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks a home picture button, starts the screen it asks for and picks the file in its picker. */
    private Activity openOn(int button, File picked) {
        menu.findViewById(button).performClick();
        Activity screen = Robolectric.buildActivity(PictureFunActivity.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        idle();
        return screen;
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Waits for the save task, checks the saved PNG and its media-store row; returns the saved screen's intent. */
    private Intent saved(Activity screen) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this latch fires only
        // after the tasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling delivers work the save posted to the main thread, including starting the saved
        // screen.
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SavePicActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("save_img_file_path"));
        assertEquals(new File(MenuActivity.outputDir), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        // Matches the row by its DATA column equal to the saved path; moveToFirst is false when no
        // row was added.
        try (Cursor row = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DESCRIPTION}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image_reverse", row.getString(0));
        }
        return next;
    }

    private Bitmap savedPixels(Activity screen) throws Exception {
        return decode(saved(screen).getStringExtra("save_img_file_path"));
    }

    private static void assertNothingSaved(Activity screen) {
        idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A length of 0 means the output folder exists and holds no file.
        assertEquals(0, new File(MenuActivity.outputDir).list().length);
    }

    private static void assertNear(int expected, int actual) {
        // Sums the absolute red, green and blue differences and requires less than 12, ignoring
        // alpha; on failure the message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Depth-first in child order, returning the first TextView whose text equals the given string,
     * or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void blurSavesTheChosenShapeAndIntensity_andTheSavedScreenSharesAndSetsIt() throws Exception {
        // An unreadable picked file: the screen says so and closes.
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        new FileOutputStream(broken).close();
        Activity refused = openOn(R.id.btn_blur, broken);
        // An empty file cannot be decoded; the screen reports it with the imgerror toast.
        assertEquals(refused.getString(R.string.imgerror), ShadowToast.getTextOfLatestToast());
        assertNothingSaved(refused);

        // Red left of x = 28, blue from there on; the shapes are centred, the square spans 26..74.
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // Columns 0 to 27 are red, the rest blue.
        for (int y = 0; y < 100; y++) for (int x = 0; x < 28; x++) source.setPixel(x, y, Color.RED);
        Activity screen = openOn(R.id.btn_blur, picture(source, "edge.png"));
        RecyclerView shapes = (RecyclerView) screen.findViewById(R.id.shape_blur_recycler);
        // Adapter position 1 picks the square shape checked below.
        shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_shape_blur).performClick();
        SeekBar slider = (SeekBar) screen.findViewById(R.id.shape_blur_intencity);
        slider.setProgress(20);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it to apply the
        // value as the end of a drag would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        screen.findViewById(R.id.btn_shape_blur_save).performClick();

        Intent savedIntent = saved(screen);
        File file = new File(savedIntent.getStringExtra("save_img_file_path"));
        Bitmap result = decode(file.getPath());
        assertEquals(100, result.getWidth());
        assertEquals(Color.RED, result.getPixel(27, 27));      // the square's corner, outside a circle: sharp
        assertNotEquals(Color.RED, result.getPixel(27, 5));    // next to the edge, outside the shape: blurred
        assertEquals(Color.RED, result.getPixel(10, 50));      // 18 px off: beyond intensity 20's reach, not 70's

        // The saved screen shares the picture and sets it as, both through the app's file provider.
        SavePicActivity savedScreen = Robolectric.buildActivity(SavePicActivity.class, savedIntent).setup().get();
        savedScreen.findViewById(R.id.btn_save_share).performClick();
        Intent share = shadowOf(savedScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share Uri comes from the app's FileProvider, and its path ends with the saved file's
        // name.
        assertEquals("com.weldatro.you.video.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + file.getName()));
        savedScreen.findViewById(R.id.btn_save_setas).performClick();
        Intent chooser = shadowOf(savedScreen).getNextStartedActivity();
        // Set-as goes through a chooser titled with the setas string, wrapping an ATTACH_DATA
        // intent on the same Uri as the share.
        assertEquals(savedScreen.getString(R.string.setas), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri, setAs.getData());
    }

    @Test
    public void scrapbookSavesTheCropRotatedAndFlipped() throws Exception {
        // 40x20: red, blue over green, yellow.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        // The colour index is y / 10 * 2 + x / 20: for example x = 5, y = 15 gives 1 * 2 + 0 = 2,
        // green. Top left is red, top right blue, bottom left green, bottom right yellow.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) source.setPixel(x, y, colours[y / 10 * 2 + x / 20]);
        File picked = picture(source, "quarters.png");

        // Leaving without saving saves nothing.
        Activity left = openOn(R.id.btn_scrapbook, picked);
        left.findViewById(R.id.btn_edit_exit).performClick();
        // Exiting the editor finishes the screen without starting the saved screen or writing a
        // file.
        assertNothingSaved(left);

        Activity screen = openOn(R.id.btn_scrapbook, picked);
        screen.findViewById(R.id.btn_crop).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // uCrop's part: the user keeps the 20x10 strip at x = 10..30 of the top (red, then blue).
        Bitmap input = decode(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // x 10 to 29 and y 0 to 9: the left half, x below 20, is red and the right half blue.
            Bitmap.createBitmap(input, 10, 0, 20, 10).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Rotating the 20x10 strip right gives 10x20 with red on top and blue below; the flip then
        // puts blue on top and red below, so (5, 5) is blue and (5, 15) red.
        screen.findViewById(R.id.btn_rotate_right).performClick();
        screen.findViewById(R.id.btn_flip_top).performClick();
        screen.findViewById(R.id.btn_edit_save).performClick();

        Bitmap result = savedPixels(screen);
        assertEquals(10, result.getWidth());
        assertEquals(20, result.getHeight());
        // The editor hands uCrop a JPEG, so the colours come back within a step or two.
        assertNear(Color.BLUE, result.getPixel(5, 5));
        assertNear(Color.RED, result.getPixel(5, 15));
    }

    @Test
    public void effectSavesThePictureThroughTheChosenFilter() throws Exception {
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A strongly red colour, so a grey result is sure to differ from the source.
        source.eraseColor(Color.rgb(200, 40, 40));
        File picked = picture(source, "red.png");

        // Cancelling the filter picker closes the screen and saves nothing.
        Activity cancelled = openOn(R.id.btn_effect, picked);
        // The filter picker's cancel button is found by the platform's cancel label.
        withText(cancelled.getWindow().getDecorView(), cancelled.getString(android.R.string.cancel)).performClick();
        assertNothingSaved(cancelled);

        Activity screen = openOn(R.id.btn_effect, picked);
        View root = screen.getWindow().getDecorView();
        // The filter is chosen by its visible label, then confirmed with the platform's OK label.
        withText(root, "Mono").performClick();
        withText(root, screen.getString(android.R.string.ok)).performClick();

        Bitmap result = savedPixels(screen);
        assertEquals(30, result.getWidth());
        int pixel = result.getPixel(15, 10);
        assertNotEquals(source.getPixel(15, 10), pixel);
        // Equal red, green and blue channels mean the saved pixel is grey.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }
}
