/*
 * Keeps the landscape timetable's two scroll views in step: whichever one reports a scroll, the
 * other is moved to the same left and top position. Scroll events from views with any other id are
 * ignored.
 */
package nl.galnolio.android.core.fragments.timetable;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.ObservableScrollView;

class ScrollSyncListener implements ObservableScrollView.ScrollViewListener {
    final LandscapeTimetableFragment fragment;

    ScrollSyncListener(final LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(final ObservableScrollView scrollView, int leftNew, int topNew, int leftOld, int topOld) {
        int id = scrollView.getId();
        if (id == R.id.scroll_view) {
            fragment.scrollViewLeft.scrollTo(leftNew, topNew);
        } else if (id == R.id.scroll_view_left) {
            fragment.scrollView.scrollTo(leftNew, topNew);
        }
    }
}
