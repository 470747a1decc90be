/*
 * Gets a GCM registration id off the main thread, using the sender id from SettingsStore, and
 * writes it into the fragment's registrationId. onPostExecute then runs on the main thread and
 * sends that id to the backend through ApiClient. GcmRegisterCallback handles the reply.
 */
package nl.galnolio.android.core.fragments;

import android.os.AsyncTask;
import android.util.Log;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiClient;

class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
  final AppSettingsFragment fragment;

  GcmRegisterTask(AppSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      fragment.registrationId = fragment.gcm.register(SettingsStore.getSenderId());
      Log.d(AppSettingsFragment.logTag, "Device registered");
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any exception leaves registrationId null, so onPostExecute skips the backend call.
      fragment.registrationId = null;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // A null id means registration failed above, so nothing is sent.
    if (fragment.registrationId != null) {
      ApiClient.registerPushToken(fragment.registrationId, new GcmRegisterCallback(this));
    }
  }
}
