/*
 * Shows blur shapes loaded by path from app assets and reports taps by index. It keeps no
 * selection state. bindItem loads each image through Universal Image Loader and puts a click
 * handler on the image view itself, which passes the bound position to the listener set through
 * the chainable setListener.
 */
package com.weldatro.you.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;

import java.util.ArrayList;

public class ShapeBlurAdapter extends RecyclerView.Adapter<ShapeBlurAdapter.ShapeViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Stays null until setListener is called; taps are ignored while it is null.
     */
    private OnShapeSelectedListener listener = null;


    public ShapeBlurAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }


    public ShapeBlurAdapter setListener(OnShapeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ShapeViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_shape_blur);

        }
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int position);
    }


    public ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shape_blur_item, parent, false);
        return new ShapeViewHolder(view);

    }

    public void bindItem(ShapeViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + items.get(position), holder.image);
        // The handler sits on the ImageView itself, not on a container, so only taps on the image
        // register.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShapeSelected(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
