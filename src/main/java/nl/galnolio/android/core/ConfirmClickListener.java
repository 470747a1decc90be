/*
 * Handles the confirm button of a dialog shown from MainActivity. The click writes the alerts
 * setting and then starts the RSVP sync, both through static helpers, so neither the dialog nor
 * the button index is read.
 */
package nl.galnolio.android.core;

import android.content.DialogInterface;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.reminder.ReminderScheduler;

/**
 * Positive button of the enable-notification dialog: turns reminder alerts on and rebuilds the
 * reminders from the stored RSVP states.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Written before the sync starts, so the alerts setting is already on when the RSVP sync
        // runs.
        SettingsStore.setAlertsNotifications(true);
        ReminderScheduler.startRsvpSync();
    }
}
