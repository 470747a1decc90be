/*
 * Drives the sticky stage header above the portrait timetable list as it scrolls. It shows or
 * hides the static header and sets the section title to the stage name of the row at the top. The
 * fragment's stageTitleShown flag records which row type last set the title, so each switch
 * rewrites the text once rather than on every scroll event.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;

class StageHeaderScrollListener implements AbsListView.OnScrollListener {
    final TimetableFragment fragment;

    StageHeaderScrollListener(final TimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // List position 0 is the day header view that the fragment adds, so subtracting one turns
        // list positions into adapter positions. A value of -1 means the day header itself is at
        // the top.
        int adapterScrollItem = firstVisibleItem - 1;

        if (adapterScrollItem != -1) {
            // The static header shows while any row is at the top, however far the list jumped, and
            // hides again whenever the list header is back at the top.
            if (adapterScrollItem >= 0) {
                fragment.staticHeader.setVisibility(View.VISIBLE);
            }
            if (!fragment.stageTitleShown && fragment.eventAdapter.getItemViewType(adapterScrollItem) == 0) {
                fragment.sectionTitle.setText(((Cursor) fragment.eventAdapter.getItem(adapterScrollItem)).getString(fragment.eventAdapter.getCursor().getColumnIndex("stage_name")));
                fragment.stageTitleShown = true;
            }
            if (fragment.stageTitleShown && fragment.eventAdapter.getItemViewType(adapterScrollItem) == 1) {
                fragment.sectionTitle.setText(((Cursor) fragment.eventAdapter.getItem(adapterScrollItem)).getString(fragment.eventAdapter.getCursor().getColumnIndex("stage_name")));
                fragment.stageTitleShown = false;
            }
        } else {
            fragment.staticHeader.setVisibility(View.GONE);
        }
    }
}
