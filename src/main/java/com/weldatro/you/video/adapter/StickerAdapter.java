/*
 * Displays stickers whose images come from app assets and reports which index was tapped.
 * createHolder inflates one sticker_item row per holder. bindItem loads the image by its asset
 * path and wires the row's container button to the listener. Nothing here tracks a selected item
 * or draws a frame, so choosing a sticker is left to the listener.
 */
package com.weldatro.you.video.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();

    /**
     * Optional; while it is unset, taps are ignored.
     */
    private OnStickerSelectedListener listener;

    public StickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public StickerAdapter setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        /**
         * The click target for the row is this container, not the image inside it.
         */
        private LinearLayoutCompat button;

        public StickerViewHolder(View view) {

            super(view);
            image = (ImageView) view.findViewById(R.id.img_sticker);
            button = (LinearLayoutCompat) view.findViewById(R.id.btn_icon_sticker);
        }
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }


    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    public void bindItem(StickerViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + items.get(position), holder.image);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position captured when the row was bound.
                    listener.onStickerSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
