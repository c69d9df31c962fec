/*
 * Drives the square editor end to end and checks the pixels it draws. The setup step registers a
 * media provider and grants permissions. It then follows the menu's square button into the picture
 * activity and answers that activity's picker with a generated picture. Each test acts through
 * small helpers that click, tap list rows, move sliders or dispatch touches, and each helper ends
 * with settle(). The tests then read pixels from shown(), which renders the square's view into a
 * fresh bitmap. The activity kept in screen is the only state the helpers share.
 */
package com.weldatro.you.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.MenuActivity;
import com.weldatro.you.video.activities.picture.PictureFunActivity;
import com.weldatro.you.video.activities.picture.SavePicActivity;
import com.weldatro.you.video.custom.picture.text.CollageView;
import com.weldatro.you.video.custom.picture.text.StickerItem;
import com.weldatro.you.video.custom.picture.text.TextItem;
import com.weldatro.you.video.ui.editor.sticker.EditorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import bsoft.com.lib_scrapbook.AssetCatalog;
import io.karim.MaterialTabs;

/**
 * The square editor from the home screen's button on a phone-sized screen, where the square spans the
 * width. The picked 320x200 picture fits the 360 px square at 360x225 from y 67.5: its left 20 px (22.5
 * on screen) in a stripe colour, then one colour up to x 200 (225 on screen), blue after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SquareEditorJobTest {
    /**
     * The picture activity built in setup; every helper finds its views here, and the cast gives
     * access to the support fragment manager.
     */
    private FragmentActivity screen;

    /**
     * Runs the main looper for 500 ms of virtual time, so posted and delayed work lands before the
     * next pixel read; every acting helper calls this last.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Builds a 320x200 picture that is blue everywhere, then paints columns 0 to 19 in stripe and
     * 20 to 199 in left; for example GREEN and RED give green, then red, then blue from x 200.
     */
    private static File picture(String name, int stripe, int left) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The loop stops at x 200, so the right 120 columns keep the blue from eraseColor.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) bitmap.setPixel(x, y, x < 20 ? stripe : left);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colours survive decoding and the pixel-equality checks
            // downstream can hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void openTheSquareEditorOnAPickedPicture() throws Exception {
        // Registering the provider under "media" lets the editor's MediaStore queries and inserts
        // work; the save test later reads its row back.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_square).performClick();
        // The intent the menu recorded on the click becomes the launch intent of the editor
        // activity; getNextStartedActivity consumes it.
        screen = (FragmentActivity) Robolectric.buildActivity(PictureFunActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The editor starts a picker during setup, and that request is answered here with the
        // file's URI, as a user's choice would be.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.png", Color.GREEN, Color.RED))));
        settle();
        // The picked picture must have opened the square fragment, or every test below would act
        // on the wrong screen.
        assertTrue(top(R.id.content_main_pic) instanceof SquareFragment);
    }

    /**
     * Returns the fragment now in that container, or null when it is empty; tests use this to see
     * which panel is open.
     */
    private Fragment top(int container) {
        return screen.getSupportFragmentManager().findFragmentById(container);
    }

    /** The square as drawn on screen. */
    private Bitmap shown() {
        // Only the container's first child is drawn, so pixel coordinates are relative to the
        // square's view.
        View view = ((ViewGroup) screen.findViewById(R.id.container_square)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Renders the whole square again on each call, so it always reflects the current state.
     */
    private int at(int x, int y) {
        return shown().getPixel(x, y);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private void tap(int listId, int position, int viewId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // A RecyclerView binds only rows near the screen, so the row is scrolled in and laid out
        // before its holder is asked for; otherwise the holder is null.
        list.scrollToPosition(position);
        settle();
        // A viewId of 0 clicks the row itself; any other id clicks that child of the row.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        settle();
    }

    private void tap(int listId, int position) {
        tap(listId, position, R.id.img_square_icon);
    }

    /** Moves the slider of the open bottom panel and lets it go. */
    private void release(int seekBarId, int value) {
        SeekBar bar = (SeekBar) screen.findViewById(seekBarId);
        // A setProgress call in code fires only onProgressChanged, so the open panel's fragment is
        // sent onStopTrackingTouch by hand; it must implement the listener, or the cast fails.
        bar.setProgress(value);
        ((SeekBar.OnSeekBarChangeListener) top(R.id.square_bottombar)).onStopTrackingTouch(bar);
        settle();
    }

    private void clickText(String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match in the activity window and fails with an index error if nothing
        // matches.
        found.get(0).performClick();
        settle();
    }

    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // When start and end are equal, no move is sent and the gesture is a plain tap.
        if (toX != fromX || toY != fromY) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    /**
     * True when both red and blue stay above 80, as happens where blur blends the red and blue
     * parts.
     */
    private static boolean mixed(int c) {
        return Color.red(c) > 80 && Color.blue(c) > 80;
    }

    @Test
    public void fitEffectsFrameWithAnotherPictureBackgroundsCascadeAndBorderRedrawTheSquare() throws Exception {
        Bitmap start = shown();
        // Column 11 is below 22.5 on screen, so it lies in the stripe; y 180 is inside the band
        // from 67.5 to 292.5.
        assertEquals(Color.GREEN, start.getPixel(11, 180));
        // The original button is a toggle: one click changes the square and its label, and a
        // second click must restore the exact start bitmap.
        click(R.id.btn_square_original);
        assertEquals(Color.RED, at(11, 180));
        assertEquals(screen.getString(R.string.insquare), ((TextView) screen.findViewById(R.id.tv_square)).getText());
        click(R.id.btn_square_original);
        assertTrue(shown().sameAs(start));

        click(R.id.btn_square_popular);
        tap(R.id.recycler_popular, 0);
        // y 28 is above the picture's top at 67.5, so this checks the square's background, not the
        // picture.
        assertEquals(Color.WHITE, at(180, 28));
        tap(R.id.recycler_popular, 1);
        assertTrue(shown().sameAs(start));
        // shadow, nested copies, faded edges: each one on, then off again
        for (int effect = 2; effect <= 4; effect++) {
            // Each effect is tapped twice, and the second tap must give back the start bitmap
            // exactly.
            tap(R.id.recycler_popular, effect);
            Bitmap on = shown();
            int edge = on.getPixel(11, 180);
            // Only effect 3 keeps the stripe pixel pure green, only effect 4 turns it strongly
            // red, and only effect 4 changes the pixel at x 28.
            assertEquals(effect == 3, edge == Color.GREEN);
            assertEquals(effect == 4, Color.red(edge) > 200 && Color.green(edge) < 60);
            assertEquals(effect != 4, on.getPixel(28, 180) == Color.GREEN);
            tap(R.id.recycler_popular, effect);
            assertTrue(shown().sameAs(start));
        }
        click(R.id.btn_exit_popular);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.square_topbar).getVisibility());

        // the frame is the blurred picture; at (246, 40) it is 6 px left of its red | blue edge
        click(R.id.btn_square_blur);
        // At blur 0 the sampled frame pixel holds almost no blue; at 100 the blue from 6 px away
        // is mixed in.
        release(R.id.square_blur_seekbar, 0);
        assertTrue(Color.blue(at(246, 40)) < 40);
        release(R.id.square_blur_seekbar, 100);
        assertTrue(mixed(at(246, 40)));
        Bitmap blurred = shown();
        click(R.id.img_square_preview);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The preview opens a chooser wrapping a GET_CONTENT request, so the inner intent is read
        // from its extra.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A cancelled choice must leave the blurred square as it was.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(shown().sameAs(blurred));
        click(R.id.img_square_preview);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("other.png", Color.YELLOW, Color.YELLOW))));
        settle();
        // The yellow second picture now tints the frame above the picture, while the square's own
        // red pixel is unchanged.
        assertTrue(Color.green(at(180, 28)) > 120);
        assertEquals(Color.RED, at(138, 180));
        click(R.id.btn_exit_square_blur);

        click(R.id.btn_square_bg);
        tap(R.id.recycler_square_bg, 0);
        tap(R.id.recycler_square_bg, 7);
        assertEquals(Color.GREEN, at(180, 28));
        // After the back press, the same list is still tapped, so back must leave that list in
        // place.
        screen.onBackPressed();
        settle();
        tap(R.id.recycler_square_bg, 1);
        tap(R.id.recycler_square_bg, 0);
        Bitmap tile = BitmapFactory.decodeStream(screen.getAssets().open(AssetCatalog.assetGroups.get("pattern1").get(0)));
        // The pattern repeats from the square's origin, so the screen pixel at (x, y) equals the
        // tile's pixel at (x mod width, y mod height).
        assertEquals(tile.getPixel(180 % tile.getWidth(), 28 % tile.getHeight()), at(180, 28));
        assertEquals(tile.getPixel(16, 16), at(16, 16));
        click(R.id.btn_exit_sbg);

        // copies of the other picture's middle, whose yellow | blue edge lies at 70 %: at (244, 41) the
        // second of four copies shows blue, and with one copy the frame's yellow shows
        click(R.id.btn_square_cascade);
        release(R.id.seekbar_sblur, 0);
        // With blur at 0 and the default count, the sampled copy shows blue.
        assertTrue(Color.blue(at(244, 41)) > 200);
        ((SeekBar) screen.findViewById(R.id.seekbar_scount)).setProgress(0);
        // The count slider applies on progress alone, with no release step, unlike the blur
        // slider.
        settle();
        assertTrue(Color.blue(at(244, 41)) < 40);
        // Full blur mixes the copies' yellow and blue at the sample point.
        release(R.id.seekbar_sblur, 100);
        int soft = at(244, 41);
        assertTrue(Color.blue(soft) > 80 && Color.green(soft) > 80);
        click(R.id.btn_exit_square_cascade);

        click(R.id.btn_square_frame);
        tap(R.id.recycler_square_frame, 0);
        Bitmap border = BitmapFactory.decodeStream(screen.getAssets().open(AssetCatalog.assetGroups.get("square_frame").get(0)));
        // Near the square's right edge above the picture, the frame's pixel shows; lower down, at
        // y 180, the picture's blue shows through.
        assertEquals(border.getPixel(32, 2), at(318, 76));
        assertEquals(Color.BLUE, at(318, 180));
        click(R.id.img_exit_square_frame);
        // The exit button must close the bottom panel completely.
        assertNull(top(R.id.square_bottombar));
    }

    @Test
    public void toolsFilterStickerAndTextGoIntoTheSavedPictureAndExitAsksFirst() throws Exception {
        click(R.id.btn_square_tools);
        click(R.id.img_sadjust);
        click(R.id.img_adjust_1);
        ((SeekBar) screen.findViewById(R.id.adjust_seekbar)).setProgress(100);
        // The brightening slider applies only when saved; after saving, the red part reaches full
        // red and gains green.
        click(R.id.btn_adjust_save);
        int brighter = at(138, 180);
        assertTrue(Color.red(brighter) == 255 && Color.green(brighter) > 100);
        Bitmap adjusted = shown();
        click(R.id.btn_square_tools);
        click(R.id.img_sflare);
        tap(R.id.flares_rview, 2, 0);
        click(R.id.btn_flares_save);
        assertFalse(shown().sameAs(adjusted));
        // The flare changes the square somewhere but must leave this brightened pixel untouched.
        assertEquals(brighter, at(138, 180));
        // The noise and texture overlays must each change a pixel in the picture's blue part.
        for (int overlay : new int[]{R.id.img_tools_noise, R.id.img_tools_texture}) {
            int before = at(332, 180);
            click(R.id.btn_square_tools);
            click(overlay);
            click(R.id.btn_overlay_save);
            assertNotEquals(before, at(332, 180));
        }
        assertTrue(top(R.id.content_main_pic) instanceof SquareFragment);
        click(R.id.btn_square_filter);
        clickText("Mono");
        clickText(screen.getString(android.R.string.ok));
        // Confirming the filter dialog empties the content container, and the picture turns to
        // equal channels.
        assertNull(top(R.id.content_square));
        int grey = at(138, 180);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        click(R.id.btn_square_sticker);
        tap(R.id.sticker_rview, 0, R.id.btn_icon_sticker);
        GridView grid = (GridView) screen.findViewById(R.id.sticker_gridview);
        // The grid cell is built straight from the adapter, and clicking it adds the sticker as
        // the collage's current item.
        grid.getAdapter().getView(1, null, grid).performClick();
        settle();
        CollageView collage = (CollageView) screen.findViewById(R.id.collageview_square);
        StickerItem sticker = (StickerItem) collage.getCurrentItem();
        // dragged up onto the picture's grey, the sticker opens its tools
        float[] c = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        // Maps the centre of the sticker's bitmap through its matrix to collage coordinates.
        sticker.getMatrix().mapPoints(c);
        touch(collage, c[0], c[1], c[0] - 60, c[1] - 100);
        assertTrue(top(R.id.square_bottombar) instanceof EditorFragment);
        tap(R.id.editer_rview, 1, 0);
        tap(R.id.editer_rview, 2, 0);
        tap(R.id.editer_rview, 3, 0);
        float[] moved = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getMatrix().mapPoints(moved);
        // After the drag and the three editor items, the centre sits 5 px further left than the
        // drag alone left it, and at the same height.
        assertEquals(c[0] - 65, moved[0], 0.01);
        assertEquals(c[1] - 100, moved[1], 0.01);
        tap(R.id.editer_rview, 0, 0);
        ((SeekBar) screen.findViewById(R.id.seekbar_opacity)).setProgress(108);
        // Progress 108 must give the sticker an opacity of 128.
        assertEquals(128, sticker.getOpacity());
        // A tap with no drag at (5, 500) closes the sticker's panel.
        touch(collage, 5, 500, 5, 500);
        assertNull(top(R.id.square_bottombar));

        click(R.id.btn_square_text);
        TextItem text = (TextItem) collage.getCurrentItem();
        // Typing reaches the text item through the collage's input connection.
        collage.onCreateInputConnection(new EditorInfo()).commitText("Hi", 1);
        assertEquals("Hi", text.getText());
        MaterialTabs tabs = (MaterialTabs) screen.findViewById(R.id.text_tabs);
        tabs.getChildAt(2).performClick();
        settle();
        ((SeekBar) screen.findViewById(R.id.sb_size_text)).setProgress(30);
        ((SeekBar) screen.findViewById(R.id.sb_padding_text)).setProgress(10);
        // Size progress 30 must give a text size of 44, and padding progress 10 must give a
        // padding of 10.
        assertEquals(44, text.getTextSize(), 0);
        assertEquals(10, text.getPadding(), 0);
        tap(R.id.recycle_view_pattenr, 1, R.id.img_pattern_1);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        // Choosing a colour drops the pattern shader; the colour is taken from entry 3 of the same
        // array for the saved-file check.
        tap(R.id.recycle_view, 3, R.id.btn_color);
        int colour = screen.getResources().getIntArray(R.array.color_picker)[3];
        assertNull(text.getPaint().getShader());
        tabs.getChildAt(1).performClick();
        settle();
        tap(R.id.font_list, 2, R.id.btn_font);
        assertNotEquals(Typeface.DEFAULT, text.getPaint().getTypeface());

        Bitmap square = shown();
        click(R.id.btn_square_save);
        // Saving finishes off the main thread, so the loop polls in real time for up to 200 × 50
        // ms, idling the looper, until the next screen is started.
        for (int i = 0; i < 200 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent savedScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(SavePicActivity.class.getName(), savedScreen.getComponent().getClassName());
        File file = new File(savedScreen.getStringExtra("save_img_file_path"));
        assertEquals(new File(MenuActivity.outputDir), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        // The saved file must also be registered in MediaStore under its path.
        try (Cursor row = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(2048, saved.getWidth());
        assertEquals(2048, saved.getHeight());
        // About 5.69 saved pixels for each screen pixel, mapping the sticker's centre into the
        // 2048 px file.
        float scale = 2048 / 360f;
        // the sticker's middle at opacity 128 over the grey picture, the text in its colour
        int star = sticker.getBitmap().getPixel(32, 32), under = square.getPixel((int) moved[0], (int) moved[1]);
        int got = saved.getPixel((int) (moved[0] * scale), (int) (moved[1] * scale));
        // The check expects a 128/255 blend of the sticker over the square shown before saving;
        // for green values 200 and 100, 100 + 49 = 149, within 3.
        assertEquals(Color.green(star) * 128 / 255 + Color.green(under) * 127 / 255, Color.green(got), 3);
        assertEquals(Color.blue(star) * 128 / 255 + Color.blue(under) * 127 / 255, Color.blue(got), 3);
        int inColour = 0;
        // Samples every 4th pixel in each direction, 262,144 in all, counting exact matches of the
        // text colour.
        for (int y = 0; y < 2048; y += 4) for (int x = 0; x < 2048; x += 4) if (saved.getPixel(x, y) == colour) inColour++;
        assertTrue(inColour > 100);

        click(R.id.btn_square_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // The negative button keeps the dialog closed and the activity open; only the positive
        // button finishes the activity.
        assertFalse(exit.isShowing() || screen.isFinishing());
        click(R.id.btn_square_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
    }

    /** On a short screen the square is narrower than the screen: the layers must cover just the square. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void onAShortScreenTheLayersCoverTheSquareOnly() {
        View square = ((ViewGroup) screen.findViewById(R.id.container_square)).getChildAt(0);
        View layers = screen.findViewById(R.id.collageview_square);
        // The square must be narrower than the window here, while the layer view matches the
        // square in both width and height.
        assertTrue(square.getWidth() < screen.getWindow().getDecorView().getWidth());
        assertEquals(square.getWidth(), layers.getWidth());
        assertEquals(square.getHeight(), layers.getHeight());
    }
}
