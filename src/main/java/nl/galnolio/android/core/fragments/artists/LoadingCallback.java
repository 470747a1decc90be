/*
 * Ends a pull-to-refresh on the artists list. Both outcomes stop the spinner; success reloads the
 * list, and failure shows the no-connection dialog.
 */
package nl.galnolio.android.core.fragments.artists;

import android.util.Log;

import nl.galnolio.android.core.utils.network.NetworkStateListener;

class LoadingCallback implements NetworkStateListener {
    final ArtistsFragment fragment;

    LoadingCallback(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete() {
        Log.d(ArtistsFragment.TAG, "onLoadingComplete");
        fragment.pullToRefreshLayout.setRefreshComplete();
        // getView is null once the fragment's view is gone, so no list or dialog work is done
        // then.
        if(fragment.getView() != null) {
            fragment.reloadList();
        }
    }

    @Override
    public void onLoadingError() {
        Log.d(ArtistsFragment.TAG, "onLoadingError");
        fragment.pullToRefreshLayout.setRefreshComplete();
        if (fragment.getView() != null) {
            fragment.getMainActivity().showNoConnectionDialog();
        }
    }
}
