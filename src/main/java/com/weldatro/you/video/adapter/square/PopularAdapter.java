/*
 * A strip of effect icons from IconStripAdapter; a tap reports only the row's position to
 * OnPopularItemListener.
 */
package com.weldatro.you.video.adapter.square;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The popular effects strip: a tap reports the effect's position.
 */
public class PopularAdapter extends IconStripAdapter {
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnPopularItemListener listener;

    public PopularAdapter(FragmentActivity context, ArrayList<String> icons) {
        super(context, icons);
    }

    /**
     * Returns this so creation and wiring fit in one expression.
     */
    public PopularAdapter setItemListener(OnPopularItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onIconClick(int position) {
        if (listener != null) listener.onPopularItemClick(position);
    }

    public interface OnPopularItemListener {
        void onPopularItemClick(int position);
    }
}
