package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On an unauthorized error, refreshes the token so TokenRetryStringCallback can repeat
 * fetchSocialFriends with contentId; other errors fail at once.
 */
final class TokenRetryStringErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final String contentId;

    TokenRetryStringErrorListener(ApiCallback callback, String contentId) {
        this.callback = callback;
        this.contentId = contentId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.e(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new TokenRetryStringCallback(this));
        }
        else {
            callback.onFailure(error);
        }
    }
}
