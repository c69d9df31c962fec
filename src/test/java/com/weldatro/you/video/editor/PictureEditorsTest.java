/*
 * Drives the picture editors EditFragment and BlurFragment2 inside a Robolectric activity with
 * native graphics, so pixel values are real. Each test writes a known picture to the app's files
 * directory, hosts the fragment, taps its buttons and reads the result from
 * ThumbnailCache.placeholder, where a save leaves its bitmap. setUp clears that field so a bitmap
 * from an earlier test cannot satisfy an assertion. The save listeners only count calls into
 * saves, which each test checks at its end.
 */
package com.weldatro.you.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorsTest {
    private AppCompatActivity activity;
    /**
     * Counts save callbacks in the current test. JUnit builds a fresh instance per test, so it
     * starts at 0.
     */
    private int saves;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThumbnailCache.placeholder = null;
    }

    private <T extends Fragment> T host(T fragment) {
        FrameLayout container = new FrameLayout(activity);
        // The fragment is added into this id, so the container must carry it before the
        // transaction runs.
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        // commitNow runs the transaction, but work the fragment posts to the main looper only runs
        // once the looper is idled. Without this the view may not be ready for clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A 40x20 picture with red, blue, green and yellow quarters (top left, top right, bottom left, bottom right). */
    private String quarters() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // The index is the row half times two plus the column half: pixel (30, 5) gives 0
                // * 2 + 1 = 1, which is blue, and (5, 15) gives 1 * 2 + 0 = 2, which is green.
                bitmap.setPixel(x, y, colours[(y / 10) * 2 + x / 20]);
            }
        }
        return save(bitmap, "quarters.png");
    }

    private String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps colours exact for the quarter checks; other names are written as JPEG at
            // full quality.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private EditFragment editor(String path) {
        Bundle args = new Bundle();
        // EditFragment is handed the picture path under this argument key.
        args.putString("crop_image", path);
        return host(EditFragment.newInstance(args, new EditFragment.EditSaveListener() {
            @Override
            public void onEditSaved() {
                saves++;
            }
        }));
    }

    private Bitmap click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Returns whatever the last save left in the cache, so the caller must have tapped a save
        // button to get a fresh bitmap.
        return ThumbnailCache.placeholder;
    }

    /** The colours at the centres of the picture's quarters: top left, top right, bottom left, bottom right. */
    private static void assertQuarters(Bitmap b, int... colours) {
        int w = b.getWidth(), h = b.getHeight();
        // For the 40x20 picture the samples fall at (10, 5), (30, 5), (10, 15) and (30, 15), each
        // well inside its quarter.
        assertEquals(colours[0], b.getPixel(w / 4, h / 4));
        assertEquals(colours[1], b.getPixel(3 * w / 4, h / 4));
        assertEquals(colours[2], b.getPixel(w / 4, 3 * h / 4));
        assertEquals(colours[3], b.getPixel(3 * w / 4, 3 * h / 4));
    }

    @Test
    public void rotateAndFlipsTurnAndMirrorThePictureAtItsOwnSize() throws Exception {
        EditFragment edit = editor(quarters());

        // Turning right makes the 40x20 picture 20x40. The old bottom-left green ends top left,
        // red top right, yellow bottom left and blue bottom right.
        click(edit, R.id.btn_rotate_right);
        Bitmap rotated = click(edit, R.id.btn_edit_save);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertQuarters(rotated, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);

        // Edits build on the state already saved, so this horizontal flip mirrors the rotated
        // picture and swaps its left and right columns.
        click(edit, R.id.btn_flip_left);
        assertQuarters(click(edit, R.id.btn_edit_save), Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // The vertical flip turns red, green, blue, yellow into blue, yellow, red, green. The left
        // turn then brings it back to 40 wide as yellow, green, blue, red.
        click(edit, R.id.btn_flip_top);
        click(edit, R.id.btn_rotate_left);
        Bitmap last = click(edit, R.id.btn_edit_save);
        assertEquals(40, last.getWidth());
        assertQuarters(last, Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
        // One count per save tap.
        assertEquals(3, saves);
    }

    @Test
    public void cropHandsUCropAReadableFileAndTheCropReplacesThePicture() throws Exception {
        EditFragment edit = editor(quarters());
        click(edit, R.id.btn_crop);

        // The crop button starts another activity rather than cropping in place, and Robolectric's
        // shadow captures that intent.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // resolveActivity only succeeds if the activity is declared in the manifest, so the intent
        // is known to be launchable.
        assertNotNull(activity.getPackageManager().resolveActivity(crop, 0));
        assertTrue(crop.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));
        assertFalse(crop.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, true));
        // The input Uri must name a file that decodes back to the full 40x20 picture.
        Bitmap input = BitmapFactory.decodeStream(new FileInputStream(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()));
        assertEquals(40, input.getWidth());
        assertEquals(20, input.getHeight());

        // What uCrop does: writes the cropped picture to the output and returns its Uri; the host
        // hands the path to the editor.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A 12x10 region starting at x 20 lies in the blue top-right quarter.
        Bitmap cropped = Bitmap.createBitmap(input, 20, 0, 12, 10);
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(output.getPath()));
        // The path goes through UCrop.getOutput the same way it would from a result intent.
        edit.loadImageFromPath(UCrop.getOutput(new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)).getPath());

        Bitmap saved = click(edit, R.id.btn_edit_save);
        // The save now uses the cropped 12x10 picture instead of the original.
        assertEquals(12, saved.getWidth());
        assertEquals(10, saved.getHeight());
    }

    /** Summed red difference between two pictures over a square. */
    private static int difference(Bitmap a, Bitmap b, int x0, int y0, int size) {
        int sum = 0;
        for (int y = y0; y < y0 + size; y++) {
            for (int x = x0; x < x0 + size; x++) {
                // Checkerboard pixels are black or white, so each pixel adds between 0 and 255.
                sum += Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y)));
            }
        }
        return sum;
    }

    @Test
    public void shapeBlurKeepsTheShapeSharpAndBlursOutsideByTheIntensity() throws Exception {
        // 100x100 checkerboard of 10-pixel squares; the shapes are centred, 60 pixels wide.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                picture.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // The blur fragment takes its picture from this preference, so the path is committed
        // synchronously before the fragment is hosted.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("com.bsoft.keys.PATH", save(picture, "checker.png")).commit();
        BlurFragment2 blur = host(BlurFragment2.newInstance(new BlurFragment2.BlurSaveListener() {
            @Override
            public void onBlurSaved() {
                saves++;
            }
        }));

        Bitmap atStart = click(blur, R.id.btn_shape_blur_save);
        assertEquals(100, atStart.getWidth());
        assertEquals(100, atStart.getHeight());
        // The centre square from 40 to 59 lies inside every shape, so it matches the original
        // exactly.
        assertEquals(0, difference(atStart, picture, 40, 40, 20));
        int[] outside = new int[3];
        int[] levels = {0, 20, 70};
        SeekBar slider = (SeekBar) blur.getView().findViewById(R.id.shape_blur_intencity);
        for (int i = 0; i < 3; i++) {
            slider.setProgress(levels[i]);
            // setProgress from code fires no touch callbacks, so the test calls
            // onStopTrackingTouch itself to apply the new level.
            blur.onStopTrackingTouch(slider);
            Bitmap saved = click(blur, R.id.btn_shape_blur_save);
            assertEquals(0, difference(saved, picture, 40, 40, 20));
            // The 15-pixel corner square lies outside every shape, so it measures the blur.
            outside[i] = difference(saved, picture, 0, 0, 15);
            if (levels[i] == 70) {
                // Level 70 yields the same picture as the untouched slider, so the starting
                // intensity behaves as 70.
                assertTrue(saved.sameAs(atStart));
            }
        }
        assertEquals(0, outside[0]);
        assertTrue(outside[1] > 0);
        assertTrue(outside[2] > outside[1]);

        // Tapping the second shape (a square) makes its corners, outside the circle, sharp too.
        RecyclerView shapes = (RecyclerView) blur.getView().findViewById(R.id.shape_blur_recycler);
        // (72, 72) is 22 pixels from the centre on both axes, about 31.1 away. That is beyond the
        // circle's radius of 30 but inside the 60-pixel square from 20 to 79, so with the circle
        // it is blurred.
        assertTrue(difference(atStart, picture, 72, 72, 1) > 0);
        shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_shape_blur).performClick();
        assertEquals(0, difference(click(blur, R.id.btn_shape_blur_save), picture, 72, 72, 1));
        // One save before the loop, three inside it and one after the square.
        assertEquals(5, saves);
    }
}
