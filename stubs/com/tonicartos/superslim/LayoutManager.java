/*
 * Stand-in for SuperSLiM's LayoutManager (com.tonicartos.superslim), which no package registry serves here.
 * Only what the video library calls: a vertical RecyclerView layout of sections, each a full-width header
 * row (a view whose layout carries app:slm_isHeader="true") followed by its items in a grid
 * (GridSLM.LayoutParams: column count, or -1 for as many columns of the given width as fit). A new
 * section starts at a header or where an item's first position changes. Every row is laid out and kept
 * attached; scrolling moves them.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends RecyclerView.LayoutManager {
    private int scrolled;
    private int contentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is laid out and stays attached on each pass, so nothing is recycled and no
        // header sticks while scrolling, unlike SuperSLiM, which lays out only the visible rows,
        // recycles the rest and can keep headers sticky.
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop() - scrolled;
        int rowHeight = 0, column = 0, columns = 1, section = -1;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (lp.isHeader || lp.firstPosition != section || column == columns) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
            section = lp.firstPosition;
            int left = getPaddingLeft();
            if (lp.isHeader) {
                columns = 1;
            } else {
                columns = columnsOf(lp, width);
                int cell = width / columns;
                left += column * cell + Math.max(0, (cell - w) / 2);
            }
            layoutDecorated(view, left + lp.leftMargin, top + lp.topMargin,
                    left + w - lp.rightMargin, top + h - lp.bottomMargin);
            rowHeight = Math.max(rowHeight, h);
            column = lp.isHeader ? columns : column + 1;
        }
        contentHeight = top + rowHeight + scrolled + getPaddingBottom();
        int over = scrolled - Math.max(0, contentHeight - getHeight());
        if (over > 0) {
            scrolled -= over;
            offsetChildrenVertical(over);
        }
    }

    private static int columnsOf(LayoutParams lp, int width) {
        if (lp instanceof GridSLM.LayoutParams) {
            GridSLM.LayoutParams grid = (GridSLM.LayoutParams) lp;
            if (grid.numColumns > 0) {
                return grid.numColumns;
            }
            if (grid.columnWidth > 0) {
                return Math.max(1, width / grid.columnWidth);
            }
        }
        return 1;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int delta = Math.max(-scrolled, Math.min(dy, contentHeight - getHeight() - scrolled));
        if (dy > 0 && delta < 0) {
            delta = 0;
        }
        scrolled += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean isHeader;
        int firstPosition;
        int slm;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Only slm_isHeader is read here; SuperSLiM's own attributes such as header display
            // and header margins are ignored.
            int attr = c.getResources().getIdentifier("slm_isHeader", "attr", c.getPackageName());
            if (attr != 0) {
                TypedArray a = c.obtainStyledAttributes(attrs, new int[]{attr});
                isHeader = a.getBoolean(0, false);
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) other;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (other instanceof LayoutParams) {
                LayoutParams o = (LayoutParams) other;
                isHeader = o.isHeader;
                firstPosition = o.firstPosition;
                slm = o.slm;
            }
        }

        /**
         * The id is stored but never read; the grid is chosen by the GridSLM.LayoutParams type,
         * whereas SuperSLiM picks the section's layout manager by this id.
         */
        public void setSlm(int id) {
            slm = id;
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}
