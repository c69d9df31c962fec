// Stand-in for io.karim:materialtabs' MaterialTabs, which no registry serves: see the class comment.
package io.karim;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialTabs of io.karim:materialtabs, which no registry serves here: a row of
 * tabs for a ViewPager. A page's tab is the adapter's own view when the adapter is a
 * CustomTabProvider, else its page title. A tap shows the tab's page; the tab of the page shown
 * is selected, and a CustomTabProvider hears which tabs were selected and unselected.
 */
public class MaterialTabs extends LinearLayout {

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void onCustomTabViewSelected(View view, int position, boolean alreadySelected);

        void onCustomTabViewUnselected(View view, int position, boolean alreadyUnselected);
    }

    private ViewPager pager;

    /**
     * The XML attributes for indicator, colours and text style are ignored and no indicator is
     * drawn; the library's MaterialTabs draws one and scrolls its tab strip horizontally.
     */
    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        // A pager with no adapter fails below with a NullPointerException, where the library
        // throws IllegalStateException.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(this, i);
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean wasSelected = tab.isSelected();
            tab.setSelected(i == position);
            if (!(adapter instanceof CustomTabProvider)) {
                continue;
            }
            if (i == position) {
                ((CustomTabProvider) adapter).onCustomTabViewSelected(tab, i, wasSelected);
            } else {
                ((CustomTabProvider) adapter).onCustomTabViewUnselected(tab, i, !wasSelected);
            }
        }
    }
}
