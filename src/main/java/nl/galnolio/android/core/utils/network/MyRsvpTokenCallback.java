/*
 * Second half of the RSVP retry. A new token is saved and fetchMyRsvps is called again with the
 * original callback; if the token request fails, that error goes to the same callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.fetchMyRsvps;

class MyRsvpTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final MyRsvpErrorListener errorListener;

  MyRsvpTokenCallback( MyRsvpErrorListener errorListener ) {
    this.errorListener = errorListener;
  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    errorListener.callback.onFailure(volleyError);
  }


  @Override
  public void onSuccess( final AccessToken accessToken ) {
    // Stored first so the repeated fetch can read it from SettingsStore.
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    fetchMyRsvps(errorListener.callback);
  }

}
