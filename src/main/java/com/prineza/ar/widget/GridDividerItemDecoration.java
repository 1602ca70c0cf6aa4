/*
 * Sets per-cell offsets so that grid cells keep equal widths while the gaps stay even. The column
 * comes from the adapter position modulo the span count, and the horizontal gap is split between a
 * cell's left and right sides according to that column.
 */
package com.prineza.ar.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: hSpace between columns, vSpace between rows (pixels),
 * and with includeEdge the same gaps along the grid's outer edges.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int hSpace;
    private final int vSpace;
    private final boolean includeEdge;

    public GridDividerItemDecoration(Context context, int hSpace, int vSpace, boolean includeEdge) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any layout manager other than GridLayoutManager is treated as a single column.
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and hSpace 30, the left/right offsets are 30/10, 20/20 and 10/30.
            // Every cell loses 40 px, and each inner gap is 10 + 20 = 30.
            outRect.left = hSpace - column * hSpace / spanCount;
            outRect.right = (column + 1) * hSpace / spanCount;
            // Only the first row gets a top edge. Every row gets a bottom gap, which also spaces
            // the rows apart.
            outRect.top = position < spanCount ? vSpace : 0;
            outRect.bottom = vSpace;
        } else {
            // With spanCount 3 and hSpace 30, the offsets are 0/20, 10/10 and 20/0. Every cell
            // loses 20 px, and each gap is 20 + 10 = 30.
            outRect.left = column * hSpace / spanCount;
            outRect.right = hSpace - (column + 1) * hSpace / spanCount;
            // Rows are spaced by the top offset of every row but the first; bottom stays 0.
            outRect.top = position >= spanCount ? vSpace : 0;
        }
    }
}
