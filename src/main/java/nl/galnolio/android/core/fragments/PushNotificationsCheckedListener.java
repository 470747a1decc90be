/*
 * Listens to the push checkbox. Unchecking while an id is stored asks the backend to drop the
 * token, and DeleteGcmIdCallback handles the result. Checking the box starts a new registration.
 * Unchecking with no stored id does nothing.
 */
package nl.galnolio.android.core.fragments;

import android.text.TextUtils;
import android.widget.CompoundButton;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiClient;

class PushNotificationsCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final AppSettingsFragment fragment;

  PushNotificationsCheckedListener(AppSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    if (!isChecked && !TextUtils.isEmpty(SettingsStore.getGcmRegistrationId())) {
      ApiClient.unregisterPushToken(SettingsStore.getGcmRegistrationId(), new DeleteGcmIdCallback(this));
    } else if (isChecked) {
      fragment.registerForPush();
    }
  }
}
