/*
 * Keeps the callback, rsvp code and contentId of a setMyRsvp call. An error that
 * ApiClient.isUnauthorized accepts starts a token request through a SetRsvpTokenCallback built
 * from this listener and the error. Any other error reaches callback.onFailure first and is then
 * logged under setMyRsvp.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

final class SetRsvpErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final int rsvp;
    final String contentId;

    SetRsvpErrorListener(ApiCallback callback, int rsvp, String contentId) {
        this.callback = callback;
        this.rsvp = rsvp;
        this.contentId = contentId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.isUnauthorized(error)) {
            Log.e(ApiClient.TAG, "token is expired");
            ApiClient.requestOAuthToken(new SetRsvpTokenCallback(this, error));
        }
        else {
            callback.onFailure(error);
            FestivalApp.logVolleyError(ApiClient.TAG, error, "setMyRsvp");
        }
    }
}
