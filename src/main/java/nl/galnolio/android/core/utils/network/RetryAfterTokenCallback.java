package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

/**
 * Retries syncNews with the original callback and since once a token arrives; if the token
 * request fails, the caller receives that token error, not the original one.
 */
class RetryAfterTokenCallback implements ApiCallback<AccessToken, VolleyError> {

    final RefreshTokenErrorListener retryListener;

    RetryAfterTokenCallback(RefreshTokenErrorListener retryListener) {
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
        ApiClient.syncNews(retryListener.callback, retryListener.since);
    }

    public void onError(VolleyError error) {
        // the token request failed
        retryListener.callback.onFailure(error);
    }
}
