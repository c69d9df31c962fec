/*
 * A GridView adapter for one sticker group: each cell is an ImageView loaded from an asset path
 * through Universal Image Loader. getView reuses recycled cells, reloads the picture and
 * reattaches the tap handler. A tap hands the path to OnStickerChosenListener.
 */
package com.weldatro.you.video.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;

import java.util.ArrayList;

/**
 * The sticker grid of one group: one picture per asset path; a tap hands the path to the listener.
 */
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> stickers;
    private OnStickerChosenListener listener;

    public StickerAdapter(Context context, ArrayList<String> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public StickerAdapter setListener(OnStickerChosenListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the asset path, the same string the cell was drawn from.
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are stable only while the list is not changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // sticker_grid_item must have an ImageView as its root; the cast fails otherwise.
        ImageView image = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sticker_grid_item, parent, false));
        ImageLoader.getInstance().displayImage("assets://" + stickers.get(position), image);
        // Set again on every call so a recycled cell reports its new position's path rather than
        // its old one.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the grid is shown still
                // receives taps.
                if (listener != null) {
                    listener.onStickerChosen(stickers.get(position));
                }
            }
        });
        return image;
    }

    public interface OnStickerChosenListener {
        void onStickerChosen(String assetPath);
    }
}
