/*
 * Lists overlay items as thumbnails taken from each item's own bitmap and keeps one selected
 * index, framed with a colored border and mask. bindItem sets the bitmap, draws or clears the
 * frame from selectedPosition and installs a click handler. The handler moves the selection, tells
 * the listener the old and new indexes, then asks RecyclerView to rebind just those two rows so
 * the frame follows the tap.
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
import bsoft.com.lib_filter.filter.gpu.OverlayItem;

import com.weldatro.you.video.R;

import java.util.ArrayList;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    /**
     * Starts at 0, so the first overlay is framed initially.
     */
    private int selectedPosition = 0;
    private Context context;
    private ArrayList<? extends OverlayItem> items = new ArrayList<>();
    private int borderColor = Color.rgb(0, 235, 232);
    private OnOverlaySelectedListener listener = null;


    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OverlayAdapter(Context context, ArrayList<? extends OverlayItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OverlayViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base class, which returns RecyclerView.NO_ID, so rows have no stable
        // ids.
        return super.getItemId(position);
    }

    public OverlayAdapter setListener(OnOverlaySelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnOverlaySelectedListener {
        void onOverlaySelected(int oldPosition, int position);
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {

        private BorderImageView image;

        private LinearLayout button;

        public OverlayViewHolder(View view) {
            super(view);
            image = (BorderImageView) view.findViewById(R.id.img_overlay);
            button = (LinearLayout) view.findViewById(R.id.btn_item_overlay);
        }
    }


    public OverlayViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_item, parent, false);
        return new OverlayViewHolder(view);
    }

    public void bindItem(OverlayViewHolder holder, final int position) {

        OverlayItem item = items.get(position);
        // The item already holds a bitmap, so no image loader is needed here.
        Bitmap bitmap = item.getBitmap();
        holder.image.setImageBitmap(bitmap);

        final Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with the selection at 2, tapping row 5 sends (2, 5) to the listener,
                // then rows 2 and 5 are rebound, dropping the frame from 2 and drawing it on 5.
                // The rebind happens only while a listener is set; without one selectedPosition
                // still changes, but no row is refreshed until it is bound again.
                int oldPos = selectedPosition;
                selectedPosition = position;
                if (listener != null) {
                    listener.onOverlaySelected(oldPos, position);
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                }
            }
        });

        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1.0f);
            holder.image.setMask(true, maskBitmap);
        } else {
            // Needed because recycled holders may still show the border of a selected row.
            holder.image.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
