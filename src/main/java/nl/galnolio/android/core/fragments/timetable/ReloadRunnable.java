/*
 * Fills the stage rows, then builds day headers, then positions the now marker, as the deferred
 * part of reloadTimetable.
 */
package nl.galnolio.android.core.fragments.timetable;

class ReloadRunnable implements Runnable {
    final LandscapeTimetableFragment fragment;

    ReloadRunnable(LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fillStageRulers();
        fragment.loadDayHeaders();
        fragment.updateNowMarker();
    }
}
