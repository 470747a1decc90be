package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

/**
 * Keeps the social login arguments so registerSocialLogin can be repeated with identical values
 * after a token refresh.
 */
final class SocialProfileErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final String socialId;
    final String socialName;
    final String socialEmail;

    SocialProfileErrorListener(ApiCallback callback, String socialId, String socialName, String socialEmail) {
        this.callback = callback;
        this.socialId = socialId;
        this.socialName = socialName;
        this.socialEmail = socialEmail;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.d(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new RegisterSocialTokenCallback(this));
        }
        else {
            // Only non-token errors are logged here; the token path is logged by
            // RegisterSocialTokenCallback if that request fails.
            FestivalApp.logVolleyError(ApiClient.TAG, error, "registerSocialProfile");
            callback.onFailure(error);
        }
    }
}
