/*
 * Handles errors from creating a photostream photo. An unauthorized error starts a token request,
 * and its PhotoTokenCallback saves the token and calls addPhotostreamImage again with the same
 * photo path. Other errors are logged as createPhoto and passed to the caller's callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

final class PhotoErrorListener implements Response.ErrorListener {

  final ApiCallback callback;
  final String photoPath;

  PhotoErrorListener( ApiCallback callback, String photoPath ) {
    this.callback = callback;
    this.photoPath = photoPath;
  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    if (isUnauthorized(error)) {
      Log.d(TAG, "token is expired");
      // Unauthorized errors return here without being logged.
      requestOAuthToken(new PhotoTokenCallback(this));
      return;
    }
    FestivalApp.logVolleyError(TAG, error, "createPhoto");
    callback.onFailure(error);
  }

}
