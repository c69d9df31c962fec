/*
 * Gives a RecyclerView row a selected flag that clicks toggle, once bindClickListener has set this
 * holder as the item view's click handler. Each toggle updates the flag first, then calls the
 * onSelectedChanged hook with the previous state, then tells the listener the adapter position.
 */
package com.widget.recycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean selected = false;
    private SelectionListener listener;

    public SelectableViewHolder(View itemView) {
        super(itemView);
    }

    public void bindClickListener() {
        itemView.setOnClickListener(this);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Empty hook for subclasses. wasSelected is the state before the change, so select passes
     * false and deselect passes true.
     */
    public void onSelectedChanged(boolean wasSelected) {
    }

    public SelectionListener getListener() {
        return listener;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (selected) {
            deselect();
        } else {
            select();
        }
    }

    protected void select() {
        setSelected(true);
        onSelectedChanged(false);
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no current
            // adapter position.
            listener.onItemSelected(getAdapterPosition());
        }
    }

    protected void deselect() {
        setSelected(false);
        onSelectedChanged(true);
        if (listener != null) {
            listener.onItemDeselected(getAdapterPosition());
        }
    }

    public interface SelectionListener {
        void onItemSelected(int position);

        void onItemDeselected(int position);
    }
}
