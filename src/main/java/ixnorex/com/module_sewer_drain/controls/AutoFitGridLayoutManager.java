/*
 * Grid layout manager that picks its column count by dividing the available space by a fixed
 * column width in pixels. setColumnWidth records a new width and marks it changed. The next
 * onLayoutChildren recomputes the span count once, clears the flag, and then lays out as usual.
 */
package ixnorex.com.module_sewer_drain.controls;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean columnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Ignores zero, negative or unchanged widths and leaves the changed flag as it was.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth; // pixels
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                                 RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            int availableWidth;
            int padding;
            // In vertical orientation the columns run across the width. Otherwise the height is
            // used, less its top and bottom padding.
            if (getOrientation() == LinearLayoutManager.VERTICAL) {
                availableWidth = getWidth() - getPaddingRight();
                padding = getPaddingLeft();

            } else {
                availableWidth = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }

            availableWidth -= padding;

            // Example: a width of 1080 with 40 px of padding on each side and 300 px columns gives
            // 1000 / 300 = 3 spans. The result is clamped to at least 1 when a column is wider
            // than the space.
            int spanCount = Math.max(1,  availableWidth / columnWidth);

            setSpanCount(spanCount);
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
