/*
 * Moves the timetable pager one page forward, to the next day, when the day header's right arrow
 * is tapped.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.View;

class NextDayClickListener implements View.OnClickListener {
    final TimetableFragment fragment;

    NextDayClickListener(final TimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pagerFragment.onItemSelected(1);
    }
}
