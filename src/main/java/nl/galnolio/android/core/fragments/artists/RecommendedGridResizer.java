/*
 * Runs after RecommendedLoadMoreListener posts it once the recommendation adapter has grown, and
 * reaches the fragment through that listener. It sizes the grid to the row count times one
 * container height, so every item shows without inner scrolling. Before overwriting the height, it
 * records the first layout height in gridHeight.
 */
package nl.galnolio.android.core.fragments.artists;

import android.widget.RelativeLayout;

/**
 * Resizes recommendedGrid so every row of the recommended adapter fits without scrolling.
 */
class RecommendedGridResizer implements Runnable {
    final RecommendedLoadMoreListener listener;

    RecommendedGridResizer(RecommendedLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The adapter is detached before the height changes and reattached afterwards, so the grid
        // rebinds at its new size.
        listener.fragment.recommendedGrid.setAdapter(null);
        // The cast requires the grid's parent to be a RelativeLayout, since only that gives
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listener.fragment.recommendedGrid.getLayoutParams();
        // Rows needed to show all items, rounding up a partially filled last row
        int rows = listener.fragment.recommendedAdapter.getCount() / listener.fragment.recommendedAdapter.getColumns();
        if (listener.fragment.recommendedAdapter.getCount() % listener.fragment.recommendedAdapter.getColumns() > 0) {
            rows++;
        }
        // gridHeight keeps the first layout height seen. Later runs do not overwrite it.
        if (listener.fragment.gridHeight == 0) {
            listener.fragment.gridHeight = lp.height;
        }
        // For example, 7 items in 3 columns gives 3 rows, so 3 * getContainerHeight().
        lp.height = rows * listener.fragment.getContainerHeight();
        // Setting the params again makes the grid lay out at the new height.
        listener.fragment.recommendedGrid.setLayoutParams(lp);
        listener.fragment.recommendedGrid.setAdapter(listener.fragment.recommendedAdapter);
    }
}
