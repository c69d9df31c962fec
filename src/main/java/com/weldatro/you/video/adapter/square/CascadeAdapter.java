/*
 * A strip of plain colour swatches on top of IconStripAdapter: each row shows a colour as its
 * background, and a tap hands that colour value to OnCascadeItemListener.
 */
package com.weldatro.you.video.adapter.square;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * The solid colour backgrounds, first folder of the background panel: a tap reports the colour.
 */
public class CascadeAdapter extends IconStripAdapter {
    /**
     * Twelve fixed ARGB values; their count is the row count.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA};
    private OnCascadeItemListener listener;

    public CascadeAdapter(Context context) {
        // The null icon list is never read, because both base methods that read it, getItemCount
        // and bindIcon, are overridden here.
        super(context, null);
    }

    public CascadeAdapter setCascadeListener(OnCascadeItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    @Override
    protected void bindIcon(ImageView image, int position) {
        // Clears any drawable left from an earlier bind so the swatch's background colour stays
        // visible.
        image.setImageDrawable(null);
        image.setBackgroundColor(COLORS[position]);
    }

    @Override
    protected void onIconClick(int position) {
        if (listener != null) listener.onColorClick(COLORS[position]);
    }

    public interface OnCascadeItemListener {
        void onColorClick(int color);
    }
}
