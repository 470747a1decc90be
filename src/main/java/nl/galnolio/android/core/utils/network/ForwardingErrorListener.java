/*
 * Passes each Volley error straight to the callback's onFailure and then prints its stack trace,
 * with no token refresh or retry.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ForwardingErrorListener implements Response.ErrorListener {

    final ApiCallback callback;

    ForwardingErrorListener(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure(error);
        error.printStackTrace();
    }
}
