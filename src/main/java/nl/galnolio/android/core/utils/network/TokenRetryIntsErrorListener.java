package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Keeps value, firstInt and secondInt unchanged so fetchRecommendedArtists can be repeated with
 * identical arguments after a token refresh; other errors fail straight away.
 */
final class TokenRetryIntsErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final String value;
    final int firstInt;
    final int secondInt;

    TokenRetryIntsErrorListener(ApiCallback callback, String value, int firstInt, int secondInt) {
        this.callback = callback;
        this.value = value;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.e(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new TokenRetryIntsCallback(this));
        }
        else {
            callback.onFailure(error);
        }
    }
}
