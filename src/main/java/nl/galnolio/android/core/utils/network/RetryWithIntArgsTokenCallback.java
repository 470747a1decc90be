/*
 * Completes the photostream retry. After a token refresh the token is saved and fetchPhotostream
 * runs again with the callback, page, limit and since kept by RetryWithIntArgsErrorListener, so
 * the same page of results is requested. A failed token request goes to that callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.fetchPhotostream;

class RetryWithIntArgsTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final RetryWithIntArgsErrorListener errorListener;

  RetryWithIntArgsTokenCallback( RetryWithIntArgsErrorListener errorListener ) {
    this.errorListener = errorListener;
  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    errorListener.callback.onFailure(volleyError);
  }


  @Override
  public void onSuccess( final AccessToken accessToken ) {
    // Saved first so the repeated fetch can read it from SettingsStore.
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    fetchPhotostream(errorListener.callback, errorListener.page, errorListener.limit, errorListener.since);
  }

}
