/*
 * Receives the friends response for an ArtistDetailsFragment. A failure is only logged. A success
 * is logged and then, only while the fragment reports a logged-in user, passed to
 * FriendsListPostRunnable, which fills the grids on a later message-loop pass.
 */
package nl.galnolio.android.core.fragments.artists;

import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class FriendsCallback implements ApiCallback<JSONObject, VolleyError> {
    final ArtistDetailsFragment fragment;

    FriendsCallback(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(VolleyError result) {
        Log.e(ArtistDetailsFragment.TAG, "getFriendsByArtistOrPerformance error");
    }

    @Override
    public void onSuccess(final JSONObject result) {
        Log.d(ArtistDetailsFragment.TAG, result.toString());

        if (fragment.isLoggedIn()) {
            // new Handler() binds to the calling thread's looper, so this callback must run on a
            // thread that has one.
            new Handler().post(new FriendsListPostRunnable(this, result));
        }
    }
}
