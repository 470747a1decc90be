/*
 * Reacts to each horizontal scroll of the timetable by creating and executing a new HeaderTextTask
 * with the new x offset; the y values and old offsets are not used.
 */
package nl.galnolio.android.core.fragments.timetable;

import nl.galnolio.android.core.components.ObservableHorizontalScrollView;

class HorizontalScrollSyncListener implements ObservableHorizontalScrollView.HorizontalScrollViewListener {
    final LandscapeTimetableFragment fragment;

    HorizontalScrollSyncListener(LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
        new HeaderTextTask(this, x).execute();
    }
}
