/*
 * Saves a newly fetched token and calls fetchPublishedAdScreens again with the callback held by
 * RetryErrorListener. A failed token request is passed to that callback instead.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.fetchPublishedAdScreens;

class RetryTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final RetryErrorListener errorListener;

  RetryTokenCallback( RetryErrorListener errorListener ) {   this.errorListener = errorListener;  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    errorListener.callback.onFailure(volleyError);
  }

  @Override
  public void onSuccess( final AccessToken accessToken ) {
    // Saved before the retry so the new request can read it from SettingsStore.
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    fetchPublishedAdScreens(errorListener.callback);
  }
}
