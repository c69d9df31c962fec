/*
 * Background strip over IconStripAdapter whose tap meaning is fixed at construction: folder mode
 * reports an index, tile mode reports the tapped icon's own asset path.
 */
package com.weldatro.you.video.adapter.square;

import android.content.Context;

import java.util.ArrayList;

/**
 * The background strip. With hasFolder its icons are folders and a tap reports the folder's
 * position; otherwise they are pattern tiles and a tap reports the tile's asset path.
 */
public class SquareBgAdapter extends IconStripAdapter {
    /**
     * Fixed for the adapter's life; it is the only thing deciding which listener a tap reaches.
     */
    private boolean hasFolder;
    private OnItemClickListener folderListener;
    private OnBackgroundSelectedListener backgroundListener;

    public SquareBgAdapter(Context context, ArrayList<String> backgrounds, boolean hasFolder) {
        super(context, backgrounds);
        this.hasFolder = hasFolder;
    }

    /**
     * Either listener may be null; only the one matching hasFolder is ever called.
     */
    public SquareBgAdapter setListeners(OnItemClickListener folderListener, OnBackgroundSelectedListener backgroundListener) {
        this.folderListener = folderListener;
        this.backgroundListener = backgroundListener;
        return this;
    }

    @Override
    protected void onIconClick(int position) {
        if (hasFolder) {
            if (folderListener != null) folderListener.onItemClick(position);
        } else if (backgroundListener != null) {
            // The same asset path the icon was drawn from, so the chosen tile matches what the
            // user saw.
            backgroundListener.onAssetSelected(icons.get(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnBackgroundSelectedListener {
        void onAssetSelected(String assetPath);
    }
}
