/*
 * Receives the backend result for unregistering the push token. On success it turns notifications
 * off, clears the stored GCM id and clears the update-required flag. On failure it only sets the
 * update-required flag, so the id and the notification setting stay as they were. onSuccess and
 * onFailure just forward to onResponse and onError.
 */
package nl.galnolio.android.core.fragments;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class DeleteGcmIdCallback implements ApiCallback<JSONObject, VolleyError> {
  final PushNotificationsCheckedListener listener;

  DeleteGcmIdCallback(PushNotificationsCheckedListener listener) {
    this.listener = listener;
  }

  public void onResponse(JSONObject response) {
    Log.d(AppSettingsFragment.logTag, "deleteGCMRegistrationIdToBackend : onSuccess");
    SettingsStore.setNotifications(false);
    SettingsStore.setGcmRegistrationId(null);
    SettingsStore.setGcmUpdateRequired(false);
  }

  @Override
  public void onSuccess(JSONObject response) {
    onResponse(response);
  }

  public void onError(VolleyError error) {
    Log.d(AppSettingsFragment.logTag, "deleteGCMRegistrationIdToBackend : onError");
    // The stored id is kept, so a later update can still name the token that the backend did not
    // remove.
    SettingsStore.setGcmUpdateRequired(true);
  }

  @Override
  public void onFailure(VolleyError error) {
    onError(error);
  }
}
