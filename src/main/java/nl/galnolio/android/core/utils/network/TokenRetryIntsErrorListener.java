package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Keeps artistId, page and limit unchanged so fetchRecommendedArtists can be repeated with
 * identical arguments after a token refresh; other errors fail straight away.
 */
final class TokenRetryIntsErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final String artistId;
    final int page;
    final int limit;

    TokenRetryIntsErrorListener(ApiCallback callback, String artistId, int page, int limit) {
        this.callback = callback;
        this.artistId = artistId;
        this.page = page;
        this.limit = limit;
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
