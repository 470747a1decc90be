/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener: told when a pull starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /**
     * @param view the pullable child the pull started on
     */
    void onRefreshStarted(View view);
}
