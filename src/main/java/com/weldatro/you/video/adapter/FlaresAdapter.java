/*
 * Shows a row of flare thumbnails loaded from app assets and tracks one selected index, drawing a
 * bordered, masked frame around that row. createHolder inflates each row. bindItem loads the image
 * and attaches a click handler that moves selectedPosition and reports the old and new indexes to
 * the listener. The frame is worked out again from selectedPosition each time a row is bound.
 */
package com.weldatro.you.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bsoft.com.lib_filter.filter.border.BorderImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;

import java.util.ArrayList;

public class FlaresAdapter extends RecyclerView.Adapter<FlaresAdapter.FlareViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();


    private int borderColor = Color.rgb(0, 235, 232);

    private OnFlareSelectedListener listener;

    public FlaresAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }


    public FlaresAdapter setListener(OnFlareSelectedListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * Index of the framed row; it starts at 0, so the first flare is framed before any tap.
     */
    private int selectedPosition = 0;

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FlareViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public class FlareViewHolder extends RecyclerView.ViewHolder {

        private BorderImageView image;

        private LinearLayout button;

        public FlareViewHolder(View view) {

            super(view);
            image = (BorderImageView) view.findViewById(R.id.img_flares);
            button = (LinearLayout) view.findViewById(R.id.btn_item_flare);
        }
    }

    public interface OnFlareSelectedListener {
        void onItemSelected(int oldPosition, int position);
    }


    public FlareViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.flares_item, parent, false);
        return new FlareViewHolder(view);
    }

    public void bindItem(FlareViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + items.get(position), holder.image);
        // Decoded again on every bind but used only when this row is the selected one.
        final Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the new selection; e.g. with row 0
                // selected, tapping row 4 sends (0, 4). The click itself triggers no rebind, so
                // frames change only when rows are bound again.
                int oldPos = selectedPosition;
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemSelected(oldPos, position);
                }
            }
        });

        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1.0f);
            holder.image.setMask(true, maskBitmap);
        } else {
            // Holders are recycled and may still carry a border from an earlier row, so the
            // unselected case must switch it off.
            holder.image.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
