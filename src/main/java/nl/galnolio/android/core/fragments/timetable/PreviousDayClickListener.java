/*
 * Moves the timetable pager one page back, to the previous day, when the day header's left arrow
 * is tapped.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.View;

class PreviousDayClickListener implements View.OnClickListener {
    final TimetableFragment fragment;

    PreviousDayClickListener(final TimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pagerFragment.onItemSelected(-1);
    }
}
