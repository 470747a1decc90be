/*
 * Finishes the refresh started by GcmRegistrationErrorListener. On success the token is saved and
 * registerPushToken runs again with the same registration id and callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.SettingsStore;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;
import static nl.galnolio.android.core.utils.network.ApiClient.registerPushToken;

class GcmRegistrationTokenCallback implements ApiCallback<AccessToken, VolleyError> {

  final GcmRegistrationErrorListener errorListener;
  final VolleyError error;

  GcmRegistrationTokenCallback( GcmRegistrationErrorListener errorListener, VolleyError error ) {
    this.errorListener = errorListener;
    this.error = error;
  }

  @Override
  public void onFailure( final VolleyError volleyError ) {
    // This logs the first, unauthorized error kept from the listener, while the callback below
    // receives the token request's own error.
    FestivalApp.logVolleyError(TAG, error, "sendGCMRegistrationIdToBackend getAppToken");
    errorListener.callback.onFailure(volleyError);
  }

  @Override
  public void onSuccess( final AccessToken accessToken ) {
    // Saved before the retry so the repeated request can read the new token from SettingsStore.
    SettingsStore.saveToken(accessToken);
    Log.d(TAG, "success token");
    registerPushToken(errorListener.registrationId, errorListener.callback);
  }

}
