/*
 * Adds a prepared layout to a time ruler when run, so the add can be queued for later. The add is
 * skipped if the fragment no longer has an activity by the time the runnable executes.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.widget.RelativeLayout;

import nl.galnolio.android.core.components.timeruler.TimeRulerContentView;

class AddLayoutRunnable implements Runnable {
    final LandscapeTimetableFragment fragment;
    final TimeRulerContentView ruler;
    final RelativeLayout layout;

    AddLayoutRunnable(final LandscapeTimetableFragment fragment,
                      final TimeRulerContentView ruler,
                      final RelativeLayout layout) {
        this.fragment = fragment;
        this.ruler = ruler;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            ruler.addView(layout);
        }
    }
}
