/*
 * Border strip over IconStripAdapter: a tap passes the row position to SquareFrameList.
 */
package com.weldatro.you.video.adapter.square;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The border strip: a tap reports the border's position in the "square_frame" asset group.
 */
public class SquareFrameAdapter extends IconStripAdapter {
    /**
     * Optional; with none set, taps do nothing.
     */
    private SquareFrameList listener;

    public SquareFrameAdapter(FragmentActivity context, ArrayList<String> icons) {
        super(context, icons);
    }

    public SquareFrameAdapter setSquareFrameList(SquareFrameList listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onIconClick(int position) {
        // The position is reported as is, so the icon list must follow the order of the borders it
        // stands for.
        if (listener != null) listener.onFrameSelected(position);
    }

    public interface SquareFrameList {
        void onFrameSelected(int position);
    }
}
