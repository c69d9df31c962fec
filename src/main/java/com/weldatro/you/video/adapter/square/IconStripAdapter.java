/*
 * Shared RecyclerView base for the square editor's strips. Every row inflates item_square_icon,
 * bindIcon fills its ImageView, and a tap calls onIconClick with the row's current adapter
 * position. Subclasses decide what a tap means and can replace how a row is drawn.
 */
package com.weldatro.you.video.adapter.square;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;

import java.util.List;

/**
 * Base of the square editor's strips: one icon per row, an asset picture by default, and a tap
 * reported by its position through onIconClick.
 */
public abstract class IconStripAdapter extends RecyclerView.Adapter<IconStripAdapter.IconHolder> {
    protected Context context;
    /**
     * Paths relative to the app's assets; a subclass may pass null only if it overrides both
     * getItemCount and bindIcon.
     */
    protected List<String> icons;

    protected IconStripAdapter(Context context, List<String> icons) {
        this.context = context;
        this.icons = icons;
    }

    protected abstract void onIconClick(int position);

    protected void bindIcon(ImageView image, int position) {
        ImageLoader.getInstance().displayImage("assets://" + icons.get(position), image);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(context).inflate(R.layout.item_square_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        bindIcon(holder.image, position);
        // A fresh listener on every bind, so a recycled holder never reports the row it showed
        // before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reflects inserts and moves since binding; RecyclerView gives
                // NO_POSITION (-1) while the row is being removed.
                onIconClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        ImageView image;

        IconHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_square_icon);
        }
    }
}
