/*
 * Passes the response and the fragment's recommendedGrid to showRecommended, but skips the call
 * when the fragment's getMainActivity returns null.
 */
package nl.galnolio.android.core.fragments.artists;

import org.json.JSONObject;

class RecommendedArtistPostRunnable implements Runnable {
    final RecommendedArtistCallback callback;
    final JSONObject response;

    RecommendedArtistPostRunnable(RecommendedArtistCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (callback.fragment.getMainActivity() != null) {
            callback.fragment.showRecommended(response, callback.fragment.recommendedGrid);
        }
    }
}
