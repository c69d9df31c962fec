/*
 * Stand-in for SuperSLiM's GridSLM (com.tonicartos.superslim), which no package registry serves here:
 * the grid section's id and layout parameters (column count, or -1 for as many columns of the given
 * width as fit), which the stand-in LayoutManager reads.
 */
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {
    public static final int ID = 1;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        int numColumns = -1;
        int columnWidth = -1;

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                numColumns = ((LayoutParams) other).numColumns;
                columnWidth = ((LayoutParams) other).columnWidth;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            return other instanceof LayoutParams ? (LayoutParams) other : new LayoutParams(other);
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
