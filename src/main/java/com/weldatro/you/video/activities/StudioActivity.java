/*
 * Tabbed studio screen that fills a ViewPager from EffectPagerAdapter and registers itself as the
 * flare listener, so picking a flare can switch pages. A back press goes to the page on screen
 * when its fragment is a PictureStudioFragment. The screen extends BaseActivity, so the saved
 * language is applied before the layout is inflated.
 */
package com.weldatro.you.video.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter.EffectPagerAdapter;
import com.weldatro.you.video.editor.PictureStudioFragment;
import com.weldatro.you.video.ui.edit.FlaresFragment;

public class StudioActivity extends BaseActivity implements FlaresFragment.OnFlareSelectedListener {

        private ViewPager pager;
        private TabLayout tabLayout;
        private EffectPagerAdapter pagerAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_studio);
            // bindViews must run before initPager, because setupPager uses the pager field that
            // bindViews sets.
            bindViews();

            initPager();
        }

        private void initPager() {
            setupPager(pager);
        }


        private void setupPager(ViewPager viewPager) {
            // Passing this activity as the listener is how onMoveStudio gets called. The chained
            // setListener result is the adapter that is kept and set on the pager.
            pagerAdapter = new EffectPagerAdapter(getSupportFragmentManager()).setListener(this);
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }


                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }

        private void bindViews() {
            pager = (ViewPager) findViewById(R.id.pager_studio);
        }

        @Override
        public void onBackPressed() {

            // The shown page's fragment is looked up by the tag its pager adapter gives it. A
            // PictureStudioFragment handles the back press itself; any other page leaves the screen.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_studio + ":" + pager.getCurrentItem());

            if (fragment instanceof PictureStudioFragment) {
                ((PictureStudioFragment) fragment).onBackPressed();
                Log.d("pagerFragment ", " " + fragment);
            } else {
                super.onBackPressed();
            }
        }

        @Override
        public void onMoveStudio() {
            Log.d("onItemMovePager ", " ");
            // Moves to page index 1 with a smooth scroll. If the page order in EffectPagerAdapter
            // changes, this index must change with it.
            pager.setCurrentItem(1, true);
        }

}
