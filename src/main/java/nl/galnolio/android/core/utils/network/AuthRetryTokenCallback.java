/*
 * Completes the refresh step begun by AuthRetryErrorListener. A new token is saved, then
 * unregisterPushToken runs again with the listener's registration id and original callback. A
 * failed token request is reported to that same callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.unregisterPushToken;

class AuthRetryTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final AuthRetryErrorListener errorListener;


  AuthRetryTokenCallback( final AuthRetryErrorListener errorListener ) {
    this.errorListener = errorListener;
  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    errorListener.callback.onFailure(volleyError);
  }


  @Override
  public void onSuccess( final AccessToken accessToken ) {
    // Saving first lets a request built afterwards read the new token from SettingsStore, as
    // AuthJsonRequest does.
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    unregisterPushToken(errorListener.registrationId, errorListener.callback);
  }

}
