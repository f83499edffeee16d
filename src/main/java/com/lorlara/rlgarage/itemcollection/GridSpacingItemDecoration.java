package com.lorlara.rlgarage.itemcollection;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid's cells by spacing, split between neighbouring columns and put above every row
 * but the first, and leaves bottomMargin under the last row of itemCount items.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int columns;
    private final int spacing;
    private final int bottomMargin;
    private final int itemCount;

    public GridSpacingItemDecoration(int columns, int spacing, int bottomMargin, int itemCount) {
        this.columns = columns;
        this.spacing = spacing;
        this.bottomMargin = bottomMargin;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columns;

        outRect.left = column * spacing / columns;
        outRect.right = spacing - (column + 1) * spacing / columns;
        outRect.top = position < columns ? 0 : spacing;
        outRect.bottom = position / columns == (itemCount - 1) / columns ? bottomMargin : 0;
    }
}
