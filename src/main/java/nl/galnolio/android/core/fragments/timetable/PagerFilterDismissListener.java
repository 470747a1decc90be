package nl.galnolio.android.core.fragments.timetable;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * Attached to the filter dialog through EditDialogClickListener, and reaches the timetable
 * fragment through that listener's field.
 */
class PagerFilterDismissListener implements DialogInterface.OnDismissListener {
    final EditDialogClickListener listener;

    PagerFilterDismissListener(EditDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Restores sensor orientation after the dialog and rebuilds the pager, so every day page
        // queries again with the current filters.
        listener.fragment.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Runs on every dismissal, whether or not the filters changed.
        listener.fragment.resetPager();
    }
}
