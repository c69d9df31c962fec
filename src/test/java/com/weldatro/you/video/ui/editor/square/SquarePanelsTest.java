/*
 * Robolectric tests for the popular-effect, background and border panels. Each panel is hosted in
 * a bare activity, rows of its RecyclerView strip are tapped through their icon, and every
 * listener call is logged to calls and compared as one ordered list. host and tapRow are also used
 * by CascadeAndBlurPanelsTest.
 */
package com.weldatro.you.video.ui.editor.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.square.CascadeAdapter;
import com.weldatro.you.video.adapter.square.PopularAdapter;
import com.weldatro.you.video.adapter.square.SquareBgAdapter;
import com.weldatro.you.video.adapter.square.SquareFrameAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bsoft.com.lib_scrapbook.AssetCatalog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SquarePanelsTest {
    private final List<String> calls = new ArrayList<>();

    /** Hosts the panel in an activity and lays it out, so its strip has its rows. */
    static View host(Fragment panel) {
        // setup() takes the activity through create, start and resume, so the fragment below can
        // be added and shown.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the add at once, so the panel has its view by the return below; idling
        // the main looper then runs work the panel posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return panel.getView();
    }

    /** Taps the row at position of the strip with the given id. */
    static void tapRow(View panel, int stripId, int position) {
        RecyclerView strip = (RecyclerView) panel.findViewById(stripId);
        // A RecyclerView has view holders only for rows it has laid out, and
        // findViewHolderForAdapterPosition returns null for the rest; measuring and laying out a
        // 4000 by 200 px strip binds enough rows for the positions these tests tap, such as 7 of
        // the border strip.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        // The click goes to the row's img_square_icon view, not to the row itself.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_square_icon).performClick();
    }

    @Test
    public void popularPanelReportsTheTappedEffectAndItsClose() {
        View panel = host(PopularFragment.newInstance(new PopularAdapter.OnPopularItemListener() {
            @Override
            public void onPopularItemClick(int position) {
                calls.add("effect " + position);
            }
        }, new PopularFragment.PopularListener() {
            @Override
            public void onClose() {
                calls.add("close");
            }
        }));

        assertEquals(5, ((RecyclerView) panel.findViewById(R.id.recycler_popular)).getAdapter().getItemCount());
        tapRow(panel, R.id.recycler_popular, 3);
        panel.findViewById(R.id.btn_exit_popular).performClick();

        assertEquals("[effect 3, close]", calls.toString());
    }

    @Test
    public void backgroundPanelOpensTheColourAndPatternFoldersAndReportsTheChoice() {
        SquareBgFragment fragment = SquareBgFragment.newInstance(new SquareBgAdapter.OnBackgroundSelectedListener() {
            @Override
            public void onAssetSelected(String assetPath) {
                calls.add(assetPath);
            }
        }, new SquareBgFragment.SquareBgListener() {
            @Override
            public void onClose() {
                calls.add("close");
            }
        }, new CascadeAdapter.OnCascadeItemListener() {
            @Override
            public void onColorClick(int color) {
                calls.add("colour " + Integer.toHexString(color));
            }
        });
        View panel = host(fragment);
        // The background strip starts with eight rows. Per the expected list, tapping row 0
        // reports Color.BLACK (logged as colour ff000000), tapping row 1 reports nothing but sets
        // patternSelected, and after showBackgrounds fills the strip with the pattern icons only
        // the tap on row 3 reports, giving element 3 of the pattern2 asset group; row 2 adds
        // nothing.
        assertEquals(8, ((RecyclerView) panel.findViewById(R.id.recycler_square_bg)).getAdapter().getItemCount());

        tapRow(panel, R.id.recycler_square_bg, 0);
        tapRow(panel, R.id.recycler_square_bg, 1);
        assertTrue(fragment.patternSelected);
        fragment.showBackgrounds(ReverseConfig.PATTERN_ICONS, true);
        tapRow(panel, R.id.recycler_square_bg, 2);
        tapRow(panel, R.id.recycler_square_bg, 3);
        panel.findViewById(R.id.btn_exit_sbg).performClick();

        assertEquals("[colour " + Integer.toHexString(Color.BLACK) + ", " + AssetCatalog.assetGroups.get("pattern2").get(3)
                + ", close]", calls.toString());
    }

    @Test
    public void borderPanelReportsTheTappedBorderAndItsExit() {
        View panel = host(SquareFrameFragment.newInstance(new SquareFrameAdapter.SquareFrameList() {
            @Override
            public void onFrameSelected(int position) {
                calls.add("border " + position);
            }
        }, new SquareFrameFragment.OnExitListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }
        }));

        // The border strip has 35 rows; its exit is an image view with its own id, not a button id
        // like the other panels'.
        assertEquals(35, ((RecyclerView) panel.findViewById(R.id.recycler_square_frame)).getAdapter().getItemCount());
        tapRow(panel, R.id.recycler_square_frame, 7);
        panel.findViewById(R.id.img_exit_square_frame).performClick();

        assertEquals("[border 7, exit]", calls.toString());
    }
}
