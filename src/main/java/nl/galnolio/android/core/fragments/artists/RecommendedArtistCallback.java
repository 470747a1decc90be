/*
 * Handles the response for recommended artists. A failure only logs the error. A success posts
 * RecommendedArtistPostRunnable to the calling thread's handler, so the recommended grid is drawn
 * on a later message-loop pass.
 */
package nl.galnolio.android.core.fragments.artists;

import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class RecommendedArtistCallback implements ApiCallback<JSONObject, VolleyError> {
    final ArtistDetailsFragment fragment;

    RecommendedArtistCallback(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(VolleyError result) {
        Log.e(ArtistDetailsFragment.TAG, result.toString());
    }

    @Override
    public void onSuccess(final JSONObject result) {
        Log.d(ArtistDetailsFragment.TAG, "initRecommendedArtist onSuccess");
        // new Handler() needs a looper on the calling thread.
        new Handler().post(new RecommendedArtistPostRunnable(this, result));
    }
}
