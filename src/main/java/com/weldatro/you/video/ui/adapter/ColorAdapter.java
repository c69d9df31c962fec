/*
 * Lists one tinted swatch per int color and reports the color of a tapped swatch to an optional
 * TextColorListener. Each item's ImageView takes its color as a color filter. The item count is
 * the array length, so an empty array shows nothing.
 */
package com.weldatro.you.video.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ui.editor.text.TextColorListener;

public class ColorAdapter extends
        RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private Context context = null;
    private int[] colors = null;
    private TextColorListener listener = null;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Returns this so the listener can be set while the adapter is built. Until a listener is set,
     * taps are ignored.
     */
    public ColorAdapter setListener(TextColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.menu_item_color_bg, null, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // setColorFilter(int) tints the image with that color value; 0xFFFF0000, for example,
        // gives a red swatch.
        holder.image.setColorFilter(colors[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured at bind time, but the color is read from the array
                    // again at tap time. The tap therefore reports whatever the array holds at
                    // that index when it is tapped.
                    listener.onColorChosen(colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ColorViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.btn_color);
        }
    }
}
