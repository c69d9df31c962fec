/*
 * Robolectric tests for the sticker and text panels and for touch and key handling on a
 * CollageView. Host stacks the collage, a content frame and a panel frame, and implements the
 * panels' listener interfaces by applying each callback to the collage's current layer. A panel
 * tap therefore travels through the adapter to Host and then to the StickerItem or TextItem.
 * settle() advances the main looper so fragment transactions and posted work finish, tap() binds
 * and clicks one adapter row by hand, and width() and angle() measure a layer from its corner
 * points. The four tests cover choosing a sticker, the sticker tools and opacity, typing and
 * styling text, and touch gestures.
 */
package com.weldatro.you.video.custom.picture.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.sticker.EditorAdapter;
import com.weldatro.you.video.adapter.sticker.StickerAdapter;
import com.weldatro.you.video.editor.StickerFragment;
import com.weldatro.you.video.fragment.editor.text.TextSettingFragment;
import com.weldatro.you.video.ui.adapter.FontAdapter;
import com.weldatro.you.video.ui.editor.sticker.EditorFragment;
import com.weldatro.you.video.ui.editor.sticker.OpacityFragment;
import com.weldatro.you.video.ui.editor.sticker.StickerPickerFragment;
import com.weldatro.you.video.ui.editor.text2.StyleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bsoft.com.lib_scrapbook.AssetCatalog;
import io.karim.MaterialTabs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextPanelsTest {

    /**
     * Hosts the panels over a CollageView and answers them as the square editor does.
     */
    public static class Host extends AppCompatActivity implements StickerAdapter.OnStickerChosenListener,
            EditorAdapter.OnEditorItemListener, OpacityFragment.OnOpacityListener, FontAdapter.FontListener,
            TextSettingFragment.TextSettingListener {
        CollageView collage;
        /**
         * The ids are made at runtime so panels can be added into these frames without a layout
         * resource.
         */
        final int panelId = View.generateViewId(), contentId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            collage = new CollageView(this, null);
            collage.setId(View.generateViewId());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the collage is 300 px tall, the content
            // frame 200 px, and the panel frame wraps its panel.
            root.addView(collage, new LinearLayout.LayoutParams(-1, 300));
            FrameLayout content = new FrameLayout(this), panel = new FrameLayout(this);
            content.setId(contentId);
            panel.setId(panelId);
            root.addView(content, new LinearLayout.LayoutParams(-1, 200));
            root.addView(panel, new LinearLayout.LayoutParams(-1, -2));
            setContentView(root);
        }

        void show(Fragment panel) {
            // Each panel goes on the back stack, so a later popBackStack() undoes the latest one.
            // settle() is called after it because commit() only schedules the transaction.
            getSupportFragmentManager().beginTransaction().add(panelId, panel).addToBackStack(null).commit();
            settle();
        }

        /**
         * The cast assumes the current layer is a sticker. If no layer is selected the caller gets
         * null.
         */
        StickerItem sticker() {
            return (StickerItem) collage.getCurrentItem();
        }

        TextItem text() {
            return (TextItem) collage.getCurrentItem();
        }

        @Override
        public void onStickerChosen(String assetPath) {
            // popBackStack() is asynchronous and takes effect at the next settle(). In the first
            // test it undoes the picker placed in the content frame.
            getSupportFragmentManager().popBackStack();
            StickerItem item = new StickerItem(collage);
            try {
                item.setBitmap(BitmapFactory.decodeStream(getAssets().open(assetPath)));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // addItem leaves the new sticker as the current item, which the sticker() calls in
            // later tools rely on.
            collage.addItem(item);
            // Copies the new sticker's opacity into the static ReverseConfig.DEFAULT_DIMENSION,
            // which onOpacityChanged keeps in step. The field is shared by every test in the run.
            ReverseConfig.DEFAULT_DIMENSION = item.getOpacity();
        }

        @Override
        public void onOpacityClick() {
            show(OpacityFragment.newInstance(this));
        }

        @Override
        public void onOpacityChanged(int opacity) {
            // Slider progress p maps to opacity p + 20. For example, progress 100 gives 120, as
            // the tools test asserts.
            ReverseConfig.DEFAULT_DIMENSION = opacity + 20;
            sticker().setOpacity(ReverseConfig.DEFAULT_DIMENSION);
        }

        /**
         * Turns are 2 degrees per tap, and scale taps multiply the size by 1.05 or 0.95.
         */
        @Override public void onRotateRight() { sticker().rotate(2); }
        @Override public void onRotateLeft() { sticker().rotate(-2); }
        @Override public void onMoveLeft() { sticker().move(1, 0, -5); }
        @Override public void onMoveRight() { sticker().move(2, 0, 5); }
        @Override public void onMoveUp() { sticker().move(3, -5, 0); }
        @Override public void onMoveDown() { sticker().move(4, 5, 0); }
        @Override public void onScaleUp() { sticker().scale(1.05f); }
        @Override public void onScaleDown() { sticker().scale(.95f); }
        @Override public void onFontSelected(Typeface typeface) { text().setTypeface(typeface); }
        @Override public void onSizeChanged(int size) { text().setTextSize(size); }
        @Override public void onPaddingChanged(int padding) { text().setPadding(padding); }

        @Override
        public void onColorSelected(int color) {
            // The shader is cleared before the colour is set, so a plain colour replaces any
            // pattern chosen earlier.
            text().setShader(null);
            text().setColor(color);
        }

        @Override
        public void onShaderSelected(String assetPath) {
            try {
                // REPEAT tiling on both axes lets the pattern cover text of any size.
                text().setShader(new BitmapShader(BitmapFactory.decodeStream(getAssets().open(assetPath)),
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle() {
        // Advances the main looper clock by 500 ms, running every task posted within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Host host() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        settle();
        return host;
    }

    /** Binds row position of the list as its adapter does, and taps the view that takes taps. */
    private static void tap(View list, int position, int viewId) {
        // Creates a fresh holder of view type 0 and binds it as the adapter would. This works only
        // where the adapter sets click listeners while binding.
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, 0);
        adapter.bindViewHolder(holder, position);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        settle();
    }

    private static float[] centre(CollageItem item) {
        return item.getCentre();
    }

    private static double width(CollageItem item) {
        // The first two corner points give the layer's top edge: width() is its length and angle()
        // is its direction.
        float[] c = item.getCorners();
        return Math.hypot(c[2] - c[0], c[3] - c[1]);
    }

    private static double angle(CollageItem item) {
        float[] c = item.getCorners();
        // atan2 is taken in screen coordinates with y growing downward, so positive angles turn
        // clockwise on screen.
        return Math.toDegrees(Math.atan2(c[3] - c[1], c[2] - c[0]));
    }

    @Test
    public void choosingAStickerAddsALayerAndThePickersExitClosesIt() {
        Host host = host();
        ArrayList<String> icons = new ArrayList<>();
        // Takes the first asset of each group sticker1 to sticker5 as the icon for that row of the
        // sticker list.
        for (int i = 1; i <= 5; i++) {
            icons.add(AssetCatalog.assetGroups.get("sticker" + i).get(0));
        }
        host.show(StickerFragment.newInstance(icons, host, host.contentId));
        // Row 1 opens a picker for group sticker2 in the content frame. The assertion compares its
        // grid's entries with that group and gets null, so fails, if the grid uses another
        // adapter.
        tap(host.findViewById(R.id.sticker_rview), 1, R.id.btn_icon_sticker);

        Fragment picker = host.getSupportFragmentManager().findFragmentById(host.contentId);
        GridView grid = (GridView) picker.getView().findViewById(R.id.sticker_gridview);
        assertEquals(AssetCatalog.assetGroups.get("sticker2"), grid.getAdapter() instanceof StickerAdapter
                ? listOf((StickerAdapter) grid.getAdapter()) : null);
        // Clicking grid cell 2 makes Host add that sticker and pop the picker.
        grid.getAdapter().getView(2, null, grid).performClick();
        settle();

        assertEquals(1, host.collage.getListItem().size());
        assertNotNull(host.sticker().getBitmap());
        assertNull(host.getSupportFragmentManager().findFragmentById(host.contentId));

        // Row 0 opens a StickerPickerFragment again, and its exit button alone must remove it from
        // the content frame.
        tap(host.findViewById(R.id.sticker_rview), 0, R.id.btn_icon_sticker);
        picker = host.getSupportFragmentManager().findFragmentById(host.contentId);
        assertTrue(picker instanceof StickerPickerFragment);
        picker.getView().findViewById(R.id.btn_icon_exit).performClick();
        settle();
        assertNull(host.getSupportFragmentManager().findFragmentById(host.contentId));
    }

    private static List<String> listOf(StickerAdapter adapter) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            paths.add(adapter.getItem(i));
        }
        return paths;
    }

    @Test
    public void toolsTurnMoveScaleAndFadeTheSelectedSticker() {
        Host host = host();
        // Adds the second asset of group sticker1 as the selected layer before the tools panel
        // opens.
        host.onStickerChosen(AssetCatalog.assetGroups.get("sticker1").get(1));
        StickerItem sticker = host.sticker();
        host.show(EditorFragment.newInstance(host));
        View tools = host.findViewById(R.id.editer_rview);
        float[] start = centre(sticker);
        double startWidth = width(sticker);

        // Tool row 1 turns the sticker by +2 degrees and row 2 turns it back.
        tap(tools, 1, 0);
        assertEquals(2, angle(sticker), 0.01);
        tap(tools, 2, 0);
        assertEquals(0, angle(sticker), 0.01);
        // Rows 3 and 5 together move the centre 5 px left and 5 px up.
        tap(tools, 3, 0);
        tap(tools, 5, 0);
        assertEquals(start[0] - 5, centre(sticker)[0], 0.01);
        assertEquals(start[1] - 5, centre(sticker)[1], 0.01);
        tap(tools, 7, 0);
        // Rows 7 and 8 scale about the centre: the width becomes 1.05 and then 0.9975 times the
        // start, and the centre stays where the moves left it.
        assertEquals(startWidth * 1.05, width(sticker), 0.01);
        tap(tools, 8, 0);
        assertEquals(startWidth * 1.05 * .95, width(sticker), 0.01);
        assertEquals(start[0] - 5, centre(sticker)[0], 0.01);

        // Row 0 calls onOpacityClick, which opens the opacity panel.
        tap(tools, 0, 0);
        SeekBar opacity = (SeekBar) host.findViewById(R.id.seekbar_opacity);
        // the slider stands where the sticker's opacity is, so a first nudge moves it by one
        assertEquals(sticker.getOpacity() - 20, opacity.getProgress());
        opacity.setProgress(opacity.getProgress() - 1);
        // The slider starts at opacity minus 20, so 224 = (progress - 1) + 20 means the sticker
        // started at 225.
        assertEquals(224, sticker.getOpacity());
        opacity.setProgress(100);
        assertEquals(120, sticker.getOpacity());
    }

    @Test
    public void textPanelTypesAndStylesTheTextLayer() {
        Host host = host();
        TextItem text = new TextItem(host.collage);
        host.collage.addItem(text);
        // opened as the Text button does: no arguments
        TextSettingFragment panel = TextSettingFragment.newInstance(host.collage.getId(), host, host);
        host.show(panel);
        ViewPager pager = (ViewPager) host.findViewById(R.id.text_pager);
        // The panel opens with keyboard() at 0 and its pager visible.
        assertEquals(0, panel.keyboard());
        assertEquals(View.VISIBLE, pager.getVisibility());

        host.collage.onKeyDown(KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
        host.collage.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        host.collage.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("h", text.getText());
        // hideOpenKeyBoard(0) hides the pager.
        panel.hideOpenKeyBoard(0);
        assertEquals(View.GONE, pager.getVisibility());

        MaterialTabs tabs = (MaterialTabs) host.findViewById(R.id.text_tabs);
        // Tab 2 selects the style page and shows the pager again.
        tabs.getChildAt(2).performClick();
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, pager.getVisibility());
        StyleFragment style = null;
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof StyleFragment) {
                style = (StyleFragment) page;
            }
        }
        View page = style.getView();
        SeekBar size = (SeekBar) page.findViewById(R.id.sb_size_text);
        // The size slider is offset by 14: size 22 sits at progress 8, and progress 30 gives 44.
        assertEquals(22 - 14, size.getProgress());
        int height = text.getBitmap().getHeight(), width = text.getBitmap().getWidth();
        size.setProgress(30);
        assertEquals(44, text.getTextSize(), 0);
        assertTrue(text.getBitmap().getHeight() > height);
        height = text.getBitmap().getHeight();
        width = text.getBitmap().getWidth();
        ((SeekBar) page.findViewById(R.id.sb_padding_text)).setProgress(10);
        assertEquals(10, text.getPadding(), 0);
        float density = host.getResources().getDisplayMetrics().density;
        // Padding 10 is added on both sides and scaled by screen density, so the bitmap grows by
        // 20 times the density in each direction.
        assertEquals(width + 20 * density, text.getBitmap().getWidth(), 1);
        assertEquals(height + 20 * density, text.getBitmap().getHeight(), 1);

        // Pattern row 1 installs a BitmapShader on the text paint.
        tap(page.findViewById(R.id.recycle_view_pattenr), 1, R.id.img_pattern_1);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        // Colour row 3 takes entry 3 of R.array.color_picker and clears the shader.
        tap(page.findViewById(R.id.recycle_view), 3, R.id.btn_color);
        assertEquals(host.getResources().getIntArray(R.array.color_picker)[3], text.getPaint().getColor());
        assertNull(text.getPaint().getShader());

        tabs.getChildAt(1).performClick();
        settle();
        width = text.getBitmap().getWidth();
        // Font row 2 sets a non-default typeface, and the text bitmap is remeasured, so its width
        // changes.
        tap(host.findViewById(R.id.font_list), 2, R.id.btn_font);
        assertNotEquals(Typeface.DEFAULT, text.getPaint().getTypeface());
        assertNotEquals(width, text.getBitmap().getWidth());
    }

    private static MotionEvent touch(int action, float... xy) {
        // Takes the pointers from consecutive x, y pairs, giving pointer ids 0, 1, and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both the down time and the event time are the current uptime.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchSelectsMovesScalesTurnsAndReleasesLayers() {
        Host host = host();
        final List<String> told = new ArrayList<>();
        CollageItem.CollageListener listener = new CollageItem.CollageListener() {
            @Override public void onKeyboardDismiss(CollageItem item) { told.add("dismiss"); }
            @Override public void onLayerTapped(CollageItem item) { told.add("tapped"); }
            @Override public void onLayerTouched(CollageItem item) { told.add("touched"); }
            @Override public void onLayerSelected(CollageItem item, boolean touch) { told.add("selected " + touch); }
            @Override public void onLayerDeselected(CollageItem item) { told.add("deselected"); }
        };
        CollageView collage = host.collage;
        host.onStickerChosen(AssetCatalog.assetGroups.get("sticker1").get(0));
        StickerItem sticker = host.sticker();
        sticker.setListener(listener);
        // The sticker starts unselected, so the first down on it is a fresh selection.
        collage.unselectAll();
        float[] c = centre(sticker);
        double startWidth = width(sticker);

        collage.onTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
        collage.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1]));
        collage.onTouchEvent(touch(MotionEvent.ACTION_UP, c[0] + 30, c[1]));
        assertEquals(c[0] + 30, centre(sticker)[0], 0.01);
        collage.onTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0] + 30, c[1]));
        collage.onTouchEvent(touch(MotionEvent.ACTION_UP, c[0] + 30, c[1]));
        // The drag on the unselected layer reports touched and then selected true. The later still
        // tap on the now-selected layer reports tapped and then selected false.
        assertEquals("[touched, selected true, tapped, selected false]", told.toString());

        c = centre(sticker);
        // The fingers start 10 px apart in a horizontal line and move to 20 px apart in a vertical
        // line. The doubled distance doubles the width, and the turn from 0 to 90 degrees rotates
        // the sticker by 90.
        collage.onTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0] - 5, c[1]));
        collage.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0] - 5, c[1], c[0] + 5, c[1]));
        collage.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 10, c[0], c[1] + 10));
        assertEquals(startWidth * 2, width(sticker), 0.01);
        assertEquals(90, angle(sticker), 0.01);

        // A down at (1,1), away from the layer, clears the selection and reports deselected.
        collage.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertNull(collage.getCurrentItem());
        assertEquals("deselected", told.get(told.size() - 1));

        TextItem text = new TextItem(collage);
        text.setListener(listener);
        collage.addItem(text);
        // Enter on the newly added text layer reports onKeyboardDismiss to its listener.
        collage.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("dismiss", told.get(told.size() - 1));
    }
}
