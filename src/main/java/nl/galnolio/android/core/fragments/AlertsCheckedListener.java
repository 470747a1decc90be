/*
 * Listens to the alerts checkbox on the settings screen. When the box becomes checked, it stores
 * the alerts setting as on and starts the RSVP sync. Unchecking does nothing here; the stored
 * value changes only when saveSettings runs.
 */
package nl.galnolio.android.core.fragments;

import android.widget.CompoundButton;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.reminder.ReminderScheduler;

class AlertsCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final AppSettingsFragment fragment;

  AlertsCheckedListener(AppSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // The listener is attached only to alertsCheckBox, so in practice both conditions hold
    // together.
    if (isChecked && fragment.alertsCheckBox.isChecked()) {
      SettingsStore.setAlertsNotifications(true);
      ReminderScheduler.startRsvpSync();
    }
  }
}
