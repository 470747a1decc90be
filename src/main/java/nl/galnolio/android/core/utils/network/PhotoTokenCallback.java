/*
 * Retry step for photo creation. With a new token it saves the token and repeats
 * addPhotostreamImage with the original callback and photo path. On failure it logs the token
 * request's error and reports it to that callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.addPhotostreamImage;

class PhotoTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final PhotoErrorListener errorListener;

  PhotoTokenCallback( PhotoErrorListener errorListener ) {
    this.errorListener = errorListener;
  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    FestivalApp.logVolleyError(TAG, volleyError, "createPhoto - getAppToken");
    errorListener.callback.onFailure(volleyError);
  }


  @Override
  public void onSuccess( final AccessToken accessToken ) {
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    // The path is read from the listener, so the retry uses the same photo path as the failed
    // call.
    addPhotostreamImage(errorListener.callback, errorListener.photoPath);
  }

}
