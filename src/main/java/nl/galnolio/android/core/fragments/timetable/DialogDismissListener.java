/*
 * On dismissal of the filter dialog, reloads the timetable so the chosen filters apply, then
 * restores sensor-driven orientation; the fragment is reached through the owning
 * FilterClickListener.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FilterClickListener owner;

    DialogDismissListener(FilterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.fragment.reloadTimetable();
        owner.fragment.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
