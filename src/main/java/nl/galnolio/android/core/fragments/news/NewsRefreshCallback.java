package nl.galnolio.android.core.fragments.news;

import android.util.Log;

import nl.galnolio.android.core.utils.network.NetworkStateListener;

/**
 * Listener For network. Handle refresh data from server
 */
class NewsRefreshCallback implements NetworkStateListener {
    final NewsListFragment fragment;

    /**
     * @param fragment {@link NewsListFragment}
     */
    NewsRefreshCallback(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ends the refresh animation, and reloads the list only while the fragment still has a view,
     * because loadNews uses the list view.
     */
    @Override
    public void onLoadingComplete() {
        Log.d(NewsListFragment.TAG, "onLoadingComplete");
        fragment.refreshLayout.setRefreshComplete();
        if (fragment.getView() != null) {
            fragment.loadNews();
        }
    }

    /**
     * Ends the refresh animation, and shows the no-connection dialog only while the fragment has a
     * view.
     */
    @Override
    public void onLoadingError() {
        Log.d(NewsListFragment.TAG, "onLoadingError");
        // in case of error network just show message
        fragment.refreshLayout.setRefreshComplete();
        if (fragment.getView() != null) {
            fragment.getMainActivity().showNoConnectionDialog();
        }
    }

}
