package nl.galnolio.android.core.fragments.artists;

import org.json.JSONObject;

class RecommendedArtistPostRunnable implements Runnable {
    final RecommendedArtistCallback callback;
    final JSONObject object;

    RecommendedArtistPostRunnable(RecommendedArtistCallback callback, JSONObject object) {
        this.callback = callback;
        this.object = object;
    }

    @Override
    public void run() {
        // Skipped when the fragment no longer has an activity, e.g. when it was detached before
        // the response arrived.
        if (callback.fragment.getMainActivity() != null) {
            callback.fragment.showRecommended(object, callback.fragment.recommendedGrid);
        }
    }
}
