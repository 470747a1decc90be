/*
 * Error handler whose retry goes to fetchPublishedAdScreens. An unauthorized error requests a new
 * token, and RetryTokenCallback saves it and repeats the fetch; any other error goes to the
 * callback unchanged.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

final class RetryErrorListener implements Response.ErrorListener {

  final ApiCallback callback;

  RetryErrorListener( ApiCallback callback ) {   this.callback = callback;  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    if (isUnauthorized(error)) {
      Log.d(TAG, "token is expired");
      // Returns without calling the callback, which is reached later through RetryTokenCallback.
      requestOAuthToken(new RetryTokenCallback(this));
      return;
    }
    callback.onFailure(error);
  }

}
