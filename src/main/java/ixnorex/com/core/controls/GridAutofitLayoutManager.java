/*
 * Makes a RecyclerView grid recompute its column count from the available width on each layout
 * pass.
 */
package ixnorex.com.core.controls;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixnorex.com.core.helpers.BaseFunctions;

/**
 * A grid with as many columns of columnWidth dp as the width holds (at least one).
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidthPx;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Starts with one span; the real count is set once a width is known.
        super(context, 1);
        columnWidthPx = BaseFunctions.dpToPx(context, columnWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && columnWidthPx > 0) {
            // Example: 1000 px of inner width with 300 px columns gives 3 columns; a width
            // narrower than one column still gives 1. A zero width, as before the first measure,
            // leaves the count unchanged.
            setSpanCount(Math.max(1, width / columnWidthPx));
        }
        super.onLayoutChildren(recycler, state);
    }
}
