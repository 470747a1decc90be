/*
 * Handles errors from fetching the user's RSVPs. Each error is logged first. An unauthorized error
 * then starts a token request, and its MyRsvpTokenCallback saves the token and repeats
 * fetchMyRsvps; any other error goes to the caller's callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

final class MyRsvpErrorListener implements Response.ErrorListener {

  final ApiCallback callback;

  MyRsvpErrorListener( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    // Logging runs before the check, so unauthorized errors are logged too.
    FestivalApp.logVolleyError(TAG, error, "getMyRsvp");
    if (isUnauthorized(error)) {
      Log.e(TAG, "token is expired");
      requestOAuthToken(new MyRsvpTokenCallback(this));
      return;
    }
    callback.onFailure(error);
  }

}
