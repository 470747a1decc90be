/*
 * Keeps the callback and since of a syncNews call. When ApiClient.isUnauthorized accepts the
 * error, it requests a new OAuth token and RetryAfterTokenCallback repeats syncNews with these
 * values; any other error goes to callback.onFailure.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RefreshTokenErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final long since;

    RefreshTokenErrorListener(ApiCallback callback, long since) {
        this.callback = callback;
        this.since = since;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.d(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new RetryAfterTokenCallback(this));
        }
        else {
            callback.onFailure(error);
        }
    }
}
