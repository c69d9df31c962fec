/*
 * Supplies the text editor's tab pages, and their icon tab views, to a ViewPager shown with
 * MaterialTabs. The font and style pages get the listeners passed to the constructor, and only the
 * style page receives the arguments bundle. FragmentPagerAdapter calls getItem only when it has no
 * fragment yet for a position. A page is therefore reused after it is first created.
 */
package com.weldatro.you.video.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ui.editor.text2.FontFragment;
import com.weldatro.you.video.ui.editor.text2.KeyboardFragment;
import com.weldatro.you.video.ui.editor.text2.StyleFragment;
import com.weldatro.you.video.ui.editor.text2.TextEditorFragment;
import com.weldatro.you.video.util.DebugLog;

import io.karim.MaterialTabs;

/**
 * Three pages: keyboard, fonts and style, each shown with an icon from tabIcons. The page count is
 * tabIcons.length, so a new page needs both an icon and a case in getItem(int).
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements MaterialTabs.CustomTabProvider {

    /**
     * Index order must match the cases in getItem(int): 0 keyboard, 1 fonts, 2 style.
     */
    private final int tabIcons[] = {
            R.drawable.ic_keyboard_white_24px,
            R.drawable.ic_font_download_white_24px,
            R.drawable.ic_settings_black_24dp

    };
    /**
     * Handed unchanged to the style page as its arguments. The keyboard and font pages never
     * receive it.
     */
    private Bundle arguments;
    /**
     * Holds the fragment most recently created by getItem. This is not necessarily the page on
     * screen.
     */
    private TextEditorFragment currentFragment = null;
    private TextEditorFragment.TextListener currentListener = null;
    private FontAdapter.FontListener fontListener;
    private StyleFragment.TextSettingListener styleListener;

    public TabPagerAdapter(FragmentManager fm, Bundle arguments,
                           FontAdapter.FontListener listener,
                           StyleFragment.TextSettingListener styleListener) {
        super(fm);
        this.arguments = arguments;
        fontListener = listener;
        this.styleListener = styleListener;
    }

    /**
     * Return fragment with respect to Position .
     */

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 through 2, matching the three cases below.
        switch (position) {
            case 0:
                DebugLog.log("TextAdapter keyboard");
                currentFragment = new KeyboardFragment();
                break;
            case 1:
                DebugLog.log("TextAdapter fonts");
                currentFragment = FontFragment.newInstance(fontListener);
                break;
            case 2:
                DebugLog.log("TextAdapter default");
                currentFragment = StyleFragment.newInstance(styleListener);
                // setArguments is called right after newInstance, so the arguments are attached
                // before the pager adds the fragment.
                currentFragment.setArguments(arguments);
                break;
            default:
                break;
        }
        DebugLog.log("getCustomTabView " + currentFragment);
        return currentFragment;
    }

    @Override
    public int getCount() {
        return tabIcons.length;
    }


    @Override
    public View getCustomTabView(ViewGroup container, int position) {
        // Each tab view is a fresh image_tab layout whose image shows tabIcons[position], so
        // position must be below getCount.
        View customNavView = View.inflate(container.getContext(), R.layout.image_tab, null);
        ImageView iconView = (ImageView) customNavView.findViewById(R.id.image);
        iconView.setImageResource(tabIcons[position]);
        return customNavView;
    }

    @Override
    public void onCustomTabViewSelected(View tab, int position, boolean isSelected) {

    }

    @Override
    public void onCustomTabViewUnselected(View tab, int position, boolean isSelected) {

    }
}
