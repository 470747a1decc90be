package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

/**
 * Repeats fetchSocialFriends with the stored callback and contentId after a new token is saved; a
 * failed token request ends the call with that token error.
 */
class TokenRetryStringCallback implements ApiCallback<AccessToken, VolleyError> {

    final TokenRetryStringErrorListener retryListener;

    TokenRetryStringCallback(TokenRetryStringErrorListener retryListener) {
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
        ApiClient.fetchSocialFriends(retryListener.callback, retryListener.contentId);
    }

    public void onError(VolleyError error) {
        // the token request failed
        retryListener.callback.onFailure(error);
    }
}
