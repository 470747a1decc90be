/*
 * Receives the backend result for registering the push token. On success it stores the fragment's
 * registration id together with the app version. On failure it only logs, so no id is stored, and
 * the next onActivityCreated with the push box checked registers again.
 */
package nl.galnolio.android.core.fragments;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class GcmRegisterCallback implements ApiCallback<JSONObject, VolleyError> {
  final GcmRegisterTask task;

  GcmRegisterCallback(GcmRegisterTask task) {
    this.task = task;
  }

  public void onResponse(JSONObject response) {
    Log.d(AppSettingsFragment.logTag, "GCM register - onResponse:" + response.toString());
    // The id comes from the fragment field set by GcmRegisterTask, not from the response body.
    task.fragment.storeRegistrationId(task.fragment.registrationId);
  }

  @Override
  public void onSuccess(JSONObject response) {
    onResponse(response);
  }

  public void onError(VolleyError error) {
    Log.d(AppSettingsFragment.logTag, "GCM register - onError:" + error.toString());
  }

  @Override
  public void onFailure(VolleyError error) {
    onError(error);
  }
}
