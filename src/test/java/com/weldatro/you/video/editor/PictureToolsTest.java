/*
 * Tests the square editor's adjust, flare, overlay and tools fragments on a 40x40 picture split
 * into a reddish half and a bluish half. setUp puts that picture in ThumbnailCache.thumbnail as
 * the input and clears ThumbnailCache.placeholder, where a save leaves its result; after an exit
 * it stays null. Each tool is added on the back stack of one container, and toolClosed checks that
 * saving or exiting removed it again. The colour helpers turn pixels into luma, hue, spread and
 * chroma, so each effect can be checked by a threshold rather than an exact value.
 */
package com.weldatro.you.video.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.ui.editor.square.ToolsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToolsTest {
    /**
     * RED has luma 0.299 * 200 + 0.587 * 80 + 0.114 * 60 = 113.6, spread 62.5, chroma 140 and hue
     * about 8.6 degrees. BLUE has luma about 111.2.
     */
    private static final int RED = Color.rgb(200, 80, 60), BLUE = Color.rgb(60, 120, 200);

    private AppCompatActivity activity;
    private int containerId;
    private int saves;
    /**
     * Records which ToolsFragment callbacks fired, in order.
     */
    private final StringBuilder tools = new StringBuilder();

    @Before
    public void setUp() {
        // A 40x40 picture: reddish left half, bluish right half.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) picture.setPixel(x, y, x < 20 ? RED : BLUE);
        ThumbnailCache.thumbnail = picture;
        ThumbnailCache.placeholder = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A generated id cannot clash with ids from the app's layouts.
        containerId = View.generateViewId();
        container.setId(containerId);
        activity.setContentView(container);
    }

    private View host(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
        // Advances the looper by 300 ms of clock time, not just pending tasks, so delayed work
        // posted as the fragment appears has run before its view is used.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return fragment.getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs what the click posted, such as removing the fragment after a save or an exit.
        shadowOf(getMainLooper()).idle();
    }

    private boolean toolClosed() {
        // Null means the tool fragment has left the container.
        return activity.getSupportFragmentManager().findFragmentById(containerId) == null;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static float luma(int c) {
        // Uses Rec. 601 weights, so results run from 0 to 255.
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }

    private static float hue(int c) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return hsv[0];
    }

    /** Mean distance of the channels from mid-grey. */
    private static float spread(int c) {
        // Grey at 127.5 gives 0 and pure black or white gives 127.5, so more contrast raises it.
        return (Math.abs(Color.red(c) - 127.5f) + Math.abs(Color.green(c) - 127.5f) + Math.abs(Color.blue(c) - 127.5f)) / 3;
    }

    private static int chroma(int c) {
        // The gap between the largest and smallest channel, which is 0 for any grey.
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    /** Runs an adjust tool: picks it, moves its slider through the given values, saves. */
    private Bitmap adjust(int tool, int... progress) {
        View root = host(AdjustFragment.newInstance(new AdjustFragment.OnAdjustSavedListener() {
            @Override
            public void onAdjustSaved() {
                saves++;
            }
        }));
        click(root, tool);
        // Each value is set in turn, so the last one is saved. The earlier values show that moving
        // away and back leaves no trace.
        for (int p : progress) ((SeekBar) root.findViewById(R.id.adjust_seekbar)).setProgress(p);
        click(root, R.id.btn_adjust_save);
        // Saving must close the tool as well as hand back the picture.
        assertTrue(toolClosed());
        return ThumbnailCache.placeholder;
    }

    @Test
    public void eachAdjustToolChangesThePictureAsNamedAndNotAtItsNeutralValue() {
        int[] tools = {R.id.img_adjust_1, R.id.img_adjust_2, R.id.img_adjust_3, R.id.img_adjust_4,
                R.id.img_adjust_5, R.id.img_adjust_6, R.id.img_adjust_7};
        // These slider values line up with tools by index: a far setting, and the value at which
        // the tool leaves the picture alone.
        int[] extreme = {100, 100, 0, 75, 50, 100, 100};
        int[] neutral = {50, 50, 50, 50, 0, 0, 0};
        int[] original = pixels(ThumbnailCache.thumbnail);
        for (int i = 0; i < tools.length; i++) {
            // Moving to the far value and back to neutral must give the original pixels exactly.
            assertArrayEquals("tool " + (i + 1) + " at neutral", original, pixels(adjust(tools[i], extreme[i], neutral[i])));
            Bitmap out = adjust(tools[i], extreme[i]);
            // inner sits in the flat red area, edge is the last red column next to blue, and
            // corner is the top-left pixel.
            int inner = out.getPixel(5, 20), edge = out.getPixel(19, 20), corner = out.getPixel(0, 0);
            switch (i) {
                case 0: // brightness
                    // The result must be brighter than 113.6 + 50 = 163.6.
                    assertTrue(luma(inner) > luma(RED) + 50);
                    break;
                case 1: // contrast
                    // Red's spread must exceed 62.5 + 10, and blue is checked at (30, 20).
                    assertTrue(spread(inner) > spread(RED) + 10 && spread(out.getPixel(30, 20)) > spread(BLUE) + 10);
                    break;
                case 2: // saturation
                    // All channels within 5 of each other, so the pixel is nearly grey.
                    assertTrue(chroma(inner) < 5);
                    break;
                case 3: // hue: a quarter turn
                    // Red starts at about 8.6 degrees, so its hue must move by more than 45
                    // degrees.
                    assertTrue(Math.abs(hue(inner) - hue(RED)) > 45);
                    break;
                case 4: // exposure: a flat area gets brighter
                    // The result must be above 113.6 * 1.5 = 170.4.
                    assertTrue(luma(inner) > luma(RED) * 1.5f);
                    break;
                case 5: // sharpen: the edge is pushed apart, a flat area stays
                    // The red channel at the edge must exceed 230, while the flat red pixel stays
                    // exactly RED.
                    assertTrue(Color.red(edge) > Color.red(RED) + 30);
                    assertEquals(RED, inner);
                    break;
                default: // vignette: the corner darkens, the middle keeps its light
                    // The corner must fall below 56.8 and the edge stay above 102.2.
                    assertTrue(luma(corner) < luma(RED) / 2);
                    assertTrue(luma(edge) > luma(RED) * 0.9f);
            }
        }
        // Two saves per tool across seven tools.
        assertEquals(14, saves);
    }

    @Test
    public void aFlareAndAnOverlayChangeTheSavedPicture() {
        FlaresFragment.FlaresSaveListener flares = new FlaresFragment.FlaresSaveListener() {
            @Override
            public void onFlaresSaved() {
                saves++;
            }
        };
        View root = host(FlaresFragment.newInstance(flares));
        RecyclerView list = root.findViewById(R.id.flares_rview);
        // Taps the third flare. The saved picture keeps the 40-pixel width but differs from the
        // input.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(root, R.id.btn_flares_save);
        Bitmap flared = ThumbnailCache.placeholder;
        assertEquals(40, flared.getWidth());
        assertFalse(java.util.Arrays.equals(pixels(ThumbnailCache.thumbnail), pixels(flared)));

        Bundle texture = new Bundle();
        // This argument picks which overlay the fragment applies.
        texture.putString("overlay", "TEXTURE");
        root = host(OverlayFragment.newInstance(texture, new OverlayFragment.OverlaySaveListener() {
            @Override
            public void onOverlaySaved() {
                saves++;
            }
        }));
        click(root, R.id.btn_overlay_save);
        // Each save replaces placeholder, so this checks the overlay's own result.
        assertFalse(java.util.Arrays.equals(pixels(ThumbnailCache.thumbnail), pixels(ThumbnailCache.placeholder)));
        assertEquals(2, saves);
        assertTrue(toolClosed());
    }

    @Test
    public void exitHandsNothingBack() {
        View root = host(AdjustFragment.newInstance(new AdjustFragment.OnAdjustSavedListener() {
            @Override
            public void onAdjustSaved() {
                saves++;
            }
        }));
        ((SeekBar) root.findViewById(R.id.adjust_seekbar)).setProgress(90);
        // The slider was moved to 90 first, so exiting must drop that unsaved change.
        click(root, R.id.btn_adjust_exit);
        assertTrue(toolClosed());

        click(host(FlaresFragment.newInstance(new FlaresFragment.FlaresSaveListener() {
            @Override
            public void onFlaresSaved() {
                saves++;
            }
        })), R.id.btn_flares_exit);
        assertTrue(toolClosed());

        Bundle noise = new Bundle();
        noise.putString("overlay", "NOISE");
        click(host(OverlayFragment.newInstance(noise, new OverlayFragment.OverlaySaveListener() {
            @Override
            public void onOverlaySaved() {
                saves++;
            }
        })), R.id.btn_overlay_exit);
        assertTrue(toolClosed());
        // No listener call and nothing in the cache, so every exit discards the work.
        assertEquals(0, saves);
        assertNull(ThumbnailCache.placeholder);
    }

    @Test
    public void toolsPanelOpensTheToolTapped() {
        View root = host(ToolsFragment.newInstance(new ToolsFragment.OnToolListener() {
            @Override
            public void onFlareClick() {
                tools.append("flare ");
            }

            @Override
            public void onAdjustClick() {
                tools.append("adjust ");
            }

            @Override
            public void onNoiseClick() {
                tools.append("noise ");
            }

            @Override
            public void onTextureClick() {
                tools.append("texture");
            }
        }));
        // Taps follow the order of the expected string, so a callback wired to the wrong icon
        // changes the result.
        for (int id : new int[]{R.id.img_sflare, R.id.img_sadjust, R.id.img_tools_noise, R.id.img_tools_texture}) click(root, id);
        assertEquals("flare adjust noise texture", tools.toString());
    }
}
