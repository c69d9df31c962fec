/*
 * Builds a tab strip over a pager of text-editing pages and ties the soft keyboard of a
 * CollageView in the host activity to the selected page. onViewCreated sizes the tabs from a
 * stored bar height and gives the pager its adapter. It then calls hideOpenKeyBoard once at start
 * and again on every page change. hideOpenKeyBoard and keyboard() both read the pager field, so
 * neither may run before onViewCreated. The listeners and the view id come only from newInstance.
 */
package com.weldatro.you.video.fragment.editor.text;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.custom.picture.text.CollageView;
import com.weldatro.you.video.ui.adapter.FontAdapter;
import com.weldatro.you.video.ui.adapter.TabPagerAdapter;
import com.weldatro.you.video.ui.editor.text2.StyleFragment;
import com.weldatro.you.video.util.AppKeys;

import io.karim.MaterialTabs;

/**
 * The text panel of the square editor: tabs over TabPagerAdapter's pages (keyboard, fonts,
 * style). The keyboard page is a blank page under the soft keyboard, which types into the
 * selected text layer of the CollageView whose id is given; when the keyboard goes down on that
 * page, the pages fold away and leave the tabs. Arguments: "EXPAND_KEY" (open on the keyboard,
 * true when absent), and "TEXT_SIZE" and "PADDING_TEXT", which the style page starts from.
 */
public class TextSettingFragment extends BaseAlertFragment {

    /**
     * What the style page reports: one type under the name the square editor implements.
     */
    public interface TextSettingListener extends StyleFragment.TextSettingListener {
    }

    private int collageViewId;
    private FontAdapter.FontListener fontListener;
    private TextSettingListener settingListener;
    private ViewPager pager;

    /**
     * Fills the fields directly and sets no arguments; a caller that wants EXPAND_KEY, TEXT_SIZE
     * or PADDING_TEXT must call setArguments itself, or the empty-Bundle fallback applies.
     */
    public static TextSettingFragment newInstance(int collageViewId, FontAdapter.FontListener fontListener,
                                                  TextSettingListener settingListener) {
        TextSettingFragment fragment = new TextSettingFragment();
        fragment.collageViewId = collageViewId;
        fragment.fontListener = fontListener;
        fragment.settingListener = settingListener;
        return fragment;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_panel_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments an empty Bundle is used instead, so EXPAND_KEY reads as true and the
        // adapter still gets a non-null Bundle.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        MaterialTabs tabs = (MaterialTabs) view.findViewById(R.id.text_tabs);
        // the tabs stand where the editor's tool bar stood, at its height
        int barHeight = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(AppKeys.txtHeightKey, "0"));
        // The default "0" means no height was stored, and the layout's own height is then kept.
        if (barHeight > 0) {
            tabs.getLayoutParams().height = barHeight;
        }
        pager = (ViewPager) view.findViewById(R.id.text_pager);
        // The adapter gets the same Bundle and both listeners, so the pages it builds see the same
        // arguments as this fragment.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), arguments, fontListener, settingListener));
        tabs.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Landing on page 0 passes 1, which opens the keyboard. Landing on page 2 passes
                // 0, which hides the keyboard, while the pager stays visible because the current
                // page is no longer 0.
                hideOpenKeyBoard(position == 0 ? 1 : 0);
            }
        });
        // Start state: with EXPAND_KEY true the pager is on page 0, so the keyboard opens. With
        // false the keyboard is hidden and the pager is GONE, leaving only the tabs.
        hideOpenKeyBoard(arguments.getBoolean("EXPAND_KEY", true) ? 1 : 0);
    }

    /**
     * The page shown: 0 is the keyboard page.
     */
    public int keyboard() {
        // Reads pager, so it only works after onViewCreated has run.
        return pager.getCurrentItem();
    }

    /**
     * 0 hides the soft keyboard and, on the keyboard page, folds the pages away; any other value
     * opens the pages and, on the keyboard page, the soft keyboard.
     */
    public void hideOpenKeyBoard(int open) {
        // Looked up in the activity's layout on each call, so the fragment must be attached and
        // the id from newInstance must name a CollageView there.
        CollageView collageView = (CollageView) getActivity().findViewById(collageViewId);
        if (open == 0) {
            collageView.hideKeyboard();
        } else if (keyboard() == 0) {
            collageView.showKeyboard();
        }
        // GONE only for 0 on page 0. For example, 0 on page 1 keeps the pages visible, and any
        // other value always shows them.
        pager.setVisibility(open == 0 && keyboard() == 0 ? View.GONE : View.VISIBLE);
    }
}
