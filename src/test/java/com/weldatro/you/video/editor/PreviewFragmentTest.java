/*
 * Tests the photo preview's delete action and the studio list against a media provider running
 * under Robolectric. setUp registers MediaProvider, writes three 8x8 PNGs, adds each to the
 * library through ShareUtils and loads them into the static ShareUtils.galleryItems, which both
 * tests read. The delete test confirms the removal by reloading that list. The adapter test binds
 * the list to a RecyclerView and drives row clicks.
 */
package com.weldatro.you.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter.StudioAdapter;
import com.weldatro.you.video.model.ItemData;
import com.weldatro.you.video.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The provider must be registered before addToLibrary writes into it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getFilesDir(), "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ShareUtils.addToLibrary(app.getContentResolver(), app, file.getPath());
        }
        // Fills ShareUtils.galleryItems from the provider; after three additions it holds three
        // items.
        ShareUtils.loadImages(app.getContentResolver());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void previewSwipesAndDeletesTheShownPicture() {
        // Captured before deletion, because page 1 of the pager is expected to show item 1.
        String shown = ShareUtils.galleryItems.get(1).getPath();
        final boolean[] told = {false};
        Fragment target = new Fragment();
        // Starts at position 0. The callback sets told[0] when the preview reports the delete.
        PreviewFragment preview = PreviewFragment.newInstance(0, () -> told[0] = true);
        activity.getSupportFragmentManager().beginTransaction().add(target, "studio").commitNow();
        // The target fragment is added and set before the preview itself is shown.
        preview.setTargetFragment(target, 69);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();

        ((ViewPager) preview.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        preview.getView().findViewById(R.id.btn_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button runs the delete, and idling lets posted work such as the
        // callback and the toast finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        assertEquals(app.getString(R.string.delete_photo_success), ShadowToast.getTextOfLatestToast());
        // Reloads from the provider so the count reflects what was actually removed.
        ShareUtils.loadImages(app.getContentResolver());
        assertEquals(2, ShareUtils.galleryItems.size());
        for (ItemData item : ShareUtils.galleryItems) {
            assertFalse(item.getPath().equals(shown));
        }
    }

    @Test
    public void studioRowsShowTheDayOnceAndSelectOrOpen() {
        final List<Integer> opened = new ArrayList<>();
        final List<ItemData> selected = new ArrayList<>();
        StudioAdapter adapter = new StudioAdapter(activity, ShareUtils.galleryItems)
                .setDeleteListener(opened::add)
                .setStudioListener(new StudioAdapter.OnStudioItemListener() {
                    @Override
                    public void onSelect(ItemData item) {
                        selected.add(item);
                    }

                    @Override
                    public void onToggle(ItemData item) {
                    }
                });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        // All three pictures were added today, so the first header shows today's date in this
        // pattern, and later rows share that day.
        String today = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(new Date());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(today, ((android.widget.TextView) first.findViewById(R.id.header_tv)).getText().toString());
        // A row whose day matches the row above hides its header.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.header_tv).getVisibility());

        View row = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_item_studio);
        // A long press selects row 2: onSelect fires once and the item is marked done. The click
        // straight after it opens nothing.
        row.performLongClick();
        row.performClick();
        assertEquals(1, selected.size());
        assertTrue(ShareUtils.galleryItems.get(2).isDone());
        assertTrue(opened.isEmpty());
        row.performClick();
        // A later click passes position 2 to the listener given to setDeleteListener.
        assertEquals(2, (int) opened.get(0));
    }
}
