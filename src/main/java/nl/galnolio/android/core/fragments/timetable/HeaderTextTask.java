/*
 * Works out which day header lies under a horizontal scroll offset, doing that search off the main
 * thread. Back on the main thread, it scrolls the owner's fragment to that day and selects the
 * day's button. Both steps read the fragment's dayHeaders list through the owning scroll listener.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.os.AsyncTask;

import nl.galnolio.android.core.R;

class HeaderTextTask extends AsyncTask<Void, Void, String> {
    final HorizontalScrollSyncListener owner;
    final int scrollOffset;

    HeaderTextTask(HorizontalScrollSyncListener owner, final int scrollOffset) {
        this.owner = owner;
        this.scrollOffset = scrollOffset;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The offset is moved past the left header and one hour column, so a day counts as reached
        // relative to that point rather than the screen edge. For example, scroll 500 with widths
        // 100 and 200 gives 800.
        int currentScrollOffset = scrollOffset + this.owner.fragment.getResources().getDimensionPixelSize(R.dimen.time_ruler_left_header_width) + this.owner.fragment.getResources().getDimensionPixelSize(R.dimen.time_ruler_hour_width);
        if (owner.fragment.dayHeaders != null) {
            // The list is walked backwards so the last header whose offset is below the adjusted
            // value wins. The result is null when no header qualifies or the list is null.
            for (int i = owner.fragment.dayHeaders.size() - 1; i >= 0; i--) {
                if (currentScrollOffset > owner.fragment.dayHeaders.get(i).getTimeOffset()) {
                    return owner.fragment.dayHeaders.get(i).getDayOfWeek();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String dayOfWeek) {
        super.onPostExecute(dayOfWeek);
        if (dayOfWeek != null) {
            if (owner.fragment.dayHeaders != null && owner.fragment.dayHeaders.size() > 0) {
                owner.fragment.scrollToDay(dayOfWeek);
                owner.fragment.selectDayButton(dayOfWeek);
            }
        }
    }
}
