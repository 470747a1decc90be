/*
 * Handles errors from a push-token unregister call. An unauthorized error starts a new OAuth token
 * request, and its AuthRetryTokenCallback stores the token and repeats the unregister with the
 * same registration id. Any other error goes straight to the caller's callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

final class AuthRetryErrorListener implements Response.ErrorListener {

  final String registrationId;
  final ApiCallback callback;


  AuthRetryErrorListener( final String registrationId, final ApiCallback callback ) {
    this.registrationId = registrationId;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    if (isUnauthorized(error)) {
      Log.d(TAG, "token is expired");
      requestOAuthToken(new AuthRetryTokenCallback(this));
      return;
    }
    callback.onFailure(error);
  }

}
