/*
 * Answers the recommendation adapter's load-more callback by posting RecommendedGridResizer. The
 * no-argument Handler binds to the calling thread's looper, so onLoadMore must be called on a
 * thread that has one, such as the main thread.
 */
package nl.galnolio.android.core.fragments.artists;

import android.os.Handler;

import nl.galnolio.android.core.adapters.ArtistRecommendationAdapter;

class RecommendedLoadMoreListener implements ArtistRecommendationAdapter.OnLoadMoreListener {
    final ArtistDetailsFragment fragment;

    RecommendedLoadMoreListener(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        // Deferred to a posted runnable so the grid is resized after the current load-more
        // callback returns.
        new Handler().post(new RecommendedGridResizer(this));
    }
}
