/*
 * Handles the result of the token request that TokenRetryIntsErrorListener starts. On success it
 * saves the token through SettingsStore and then calls fetchRecommendedArtists again with the
 * listener's callback, artistId, page and limit. Saving comes first so the stored token is current
 * before the call is repeated. On failure the callback gets the token error, not the original one.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

class TokenRetryIntsCallback implements ApiCallback<AccessToken, VolleyError> {

    final TokenRetryIntsErrorListener retryListener;

    TokenRetryIntsCallback(TokenRetryIntsErrorListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onSuccess(AccessToken response) {
        onTokenReceived(response);
    }

    @Override
    public void onFailure(VolleyError error) {
        onError(error);
    }

    public void onTokenReceived(AccessToken token) {
        // we've got an token request success, retry original
        SettingsStore.saveToken(token);
        Log.d(ApiClient.TAG, "success token");
        ApiClient.fetchRecommendedArtists(retryListener.callback, retryListener.artistId, retryListener.page, retryListener.limit);
    }

    public void onError(VolleyError error) {
        // the token request failed
        retryListener.callback.onFailure(error);
    }
}
