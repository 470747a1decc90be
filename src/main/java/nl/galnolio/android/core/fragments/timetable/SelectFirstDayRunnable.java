/*
 * Checks the first day header's button while the fragment is attached; posted after the
 * DayButtonRunnables, it runs once those have run.
 */
package nl.galnolio.android.core.fragments.timetable;

class SelectFirstDayRunnable implements Runnable {
    final LandscapeTimetableFragment fragment;

    SelectFirstDayRunnable(LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.selectDayButton(fragment.dayHeaders.get(0).getDayOfWeek());
        }
    }
}
