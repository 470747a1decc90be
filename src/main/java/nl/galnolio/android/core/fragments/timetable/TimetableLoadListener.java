/*
 * Ends the pull-to-refresh started by a TimetableFragment once the activity's data fetch finishes.
 * On success, the fragment's pager is rebuilt so the days reload; on error, a no-connection dialog
 * is shown. Either of these steps runs only while the fragment still has a view, and the success
 * path requires pagerFragment to be a TimetablePagerFragment.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.util.Log;

import nl.galnolio.android.core.utils.network.NetworkStateListener;

class TimetableLoadListener implements NetworkStateListener {
    final TimetableFragment fragment;

    TimetableLoadListener(TimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete() {
        Log.d(TimetableFragment.TAG, "onLoadingComplete");
        fragment.pullToRefresh.setRefreshComplete();
        if (fragment.getView() != null) {
            ((TimetablePagerFragment) fragment.pagerFragment).resetPager();
        }
    }

    @Override
    public void onLoadingError() {
        Log.d(TimetableFragment.TAG, "onLoadingError");
        fragment.pullToRefresh.setRefreshComplete();
        if (fragment.getView() != null) {
            fragment.getMainActivity().showNoConnectionDialog();
        }
    }
}
