/*
 * Hosts the music picker: a ViewPager with two MusicListFragment tabs, all music and recent,
 * linked to a MaterialTabs strip. When the activity intent carries a music id, the picker opens on
 * the recent tab so that track can be expanded. On a page change, the tab just left is found by
 * the tag FragmentPagerAdapter gives it and refreshed, which releases the shared player. The KEY
 * constants name the extras other screens share with this one.
 */
package com.weldatro.you.video.music;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DebugLog;

import io.karim.MaterialTabs;

public class MusicPickerFragment extends BaseAlertFragment {

    public static final String TAG = MusicPickerFragment.class.getSimpleName();

    public static final String KEY_MUSIC_PATH = "music_path";
    public static final String KEY_START_TIME = "start_audio_time";
    public static final String KEY_END_TIME = "end_audio_time";

    /**
     * Read from the activity intent here and in MusicListFragment, with -1 meaning no preselected
     * track.
     */
    public static final String KEY_MUSIC_ID = "id_music_sql";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logWithTag(TAG, "onCreate");
    }

    @Override
    public void onBackPressed() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_music_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        viewPager.setAdapter(new MusicPagerAdapter(getChildFragmentManager(), getResources()));
        MaterialTabs tabs = (MaterialTabs) getView().findViewById(R.id.material_tabs);
        tabs.setViewPager(viewPager);

        // TYPE_RECENT is 1, which is also the recent page's index, because the adapter passes each
        // page index as the tab type.
        if (getActivity().getIntent().getIntExtra(KEY_MUSIC_ID, -1) != -1) {
            viewPager.setCurrentItem(MusicListFragment.TYPE_RECENT);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With exactly two pages, 1 - position is the page just left: selecting page 0
                // refreshes page 1, and the reverse.
                Log.d(TAG, "onPageSelected = " + position);
                ((MusicListFragment) getChildFragmentManager().findFragmentByTag(makeSwitcherTag(viewPager.getId(), 1 - position)))
                        .refresh();
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    // Tag under which FragmentPagerAdapter stores its page fragments
    private String makeSwitcherTag(int viewId, long id) {
        // Gives "android:switcher:V:1" for view id V and page 1; this must match
        // FragmentPagerAdapter's tag format or the lookup finds nothing.
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates a fresh MusicListFragment per page, passing the page index as its tab type;
     * FragmentPagerAdapter calls getItem only when no fragment with that page's tag exists yet.
     */
    public static class MusicPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order must follow TYPE_ALL = 0, TYPE_RECENT = 1, since page indexes double as tab
         * types.
         */
        private final int[] TITLE_RES_IDS = new int[]{
                R.string.gallery,
                R.string.recent
        };

        private final Resources resources;

        public MusicPagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            this.resources = resources;
        }

        @Override
        public Fragment getItem(int i) {
            MusicListFragment fragment = new MusicListFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt(MusicListFragment.KEY_TAB, i);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two titles give two pages, which the 1 - position lookup in the page listener
            // depends on.
            return TITLE_RES_IDS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return resources.getString(TITLE_RES_IDS[position]);
        }

    }

}
