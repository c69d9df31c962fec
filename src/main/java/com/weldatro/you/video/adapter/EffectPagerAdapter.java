/*
 * Supplies a two-page pager of edit panels. Page 0 builds a flares fragment wired to the listener
 * stored by setListener, and page 1 builds a plain PictureStudioFragment. Call setListener before
 * the pager first asks for page 0, because the listener is handed over only when that fragment is
 * created.
 */
package com.weldatro.you.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldatro.you.video.ui.edit.FlaresFragment;
import com.weldatro.you.video.editor.PictureStudioFragment;

public class EffectPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the cases in getItem; any other position gets null back.
     */
    private static int PAGE_COUNT = 2;
    private FlaresFragment.OnFlareSelectedListener listener;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public  EffectPagerAdapter setListener(FlaresFragment.OnFlareSelectedListener listener) {
        this.listener = listener;
        return this;
    }


    public EffectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FlaresFragment.newInstance(listener);
                break;
            case 1:
                fragment = new PictureStudioFragment();
                break;
        }
        return fragment;
    }

    // Number of pages
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
