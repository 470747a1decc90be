/*
 * Stand-in for ActionBar-PullToRefresh's AbcDefaultHeaderTransformer: holds the inflated header view that
 * PullToRefreshLayout hands it, and shows or hides it.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.view.View;

public class AbcDefaultHeaderTransformer {
    private View headerView;

    /**
     * Called by PullToRefreshLayout once the header layout is inflated; the header starts hidden.
     */
    void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerView.setVisibility(View.GONE);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * @return true if the header was hidden before
     */
    public boolean showHeaderView() {
        final boolean changed = headerView.getVisibility() != View.VISIBLE;
        // This stub only switches visibility, while the library's transformer animates the header
        // in and out.
        headerView.setVisibility(View.VISIBLE);
        return changed;
    }

    /**
     * @return true if the header was shown before
     */
    public boolean hideHeaderView() {
        final boolean changed = headerView.getVisibility() != View.GONE;
        headerView.setVisibility(View.GONE);
        return changed;
    }
}
