/*
 * Handles errors from sending a push registration id. An unauthorized error starts a token
 * request, and its GcmRegistrationTokenCallback saves the token and repeats registerPushToken.
 * Other errors go to the caller's callback and are then logged under the
 * sendGCMRegistrationIdToBackend label.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

final class GcmRegistrationErrorListener implements Response.ErrorListener {

  final String registrationId;
  final ApiCallback callback;

  GcmRegistrationErrorListener( String registrationId, ApiCallback callback ) {
    this.registrationId = registrationId;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    if (isUnauthorized(error)) {
      Log.e(TAG, "token is expired");
      // The original error is passed along so it can be logged if the token request also fails.
      requestOAuthToken(new GcmRegistrationTokenCallback(this, error));
      return;
    }
    callback.onFailure(error);
    FestivalApp.logVolleyError(TAG, error, "sendGCMRegistrationIdToBackend");
  }

}
