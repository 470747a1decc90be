package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.SettingsStore;

/**
 * Repeats registerSocialLogin with the token, user id and type captured by the error listener, after
 * the new token is saved.
 */
class RegisterSocialTokenCallback implements ApiCallback<AccessToken, VolleyError> {

    final SocialProfileErrorListener errorListener;

    RegisterSocialTokenCallback(SocialProfileErrorListener errorListener) {
        this.errorListener = errorListener;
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
        ApiClient.registerSocialLogin(errorListener.callback, errorListener.token, errorListener.userId, errorListener.type);
    }

    /**
     * The caller gets the token error, not the original unauthorized one.
     */
    public void onError(VolleyError error) {
        // the token request failed
        FestivalApp.logVolleyError(ApiClient.TAG, error, "registerSocialProfile - getAppToken");
        errorListener.callback.onFailure(error);
    }
}
