/*
 * Keeps the callback, token, userId and type of a registerSocialLogin call. When
 * ApiClient.isUnauthorized accepts the error, a new OAuth token is requested and
 * RegisterSocialTokenCallback runs registerSocialLogin again with these four values. Otherwise the
 * error is logged as registerSocialProfile and then passed to callback.onFailure.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

final class SocialProfileErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final String token;
    final String userId;
    final String type;

    SocialProfileErrorListener(ApiCallback callback, String token, String userId, String type) {
        this.callback = callback;
        this.token = token;
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.d(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new RegisterSocialTokenCallback(this));
        }
        else {
            FestivalApp.logVolleyError(ApiClient.TAG, error, "registerSocialProfile");
            callback.onFailure(error);
        }
    }
}
