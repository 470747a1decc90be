/*
 * Opens the filter dialog when the filter button is tapped. It passes the pager fragment's screen
 * name, the activity's current title text, and a dismiss listener that keeps a reference back to
 * this click listener.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.View;

import nl.galnolio.android.core.fragments.FilterDialogFragment;

class EditDialogClickListener implements View.OnClickListener {
    final TimetablePagerFragment fragment;

    EditDialogClickListener(TimetablePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        FilterDialogFragment dialogFragment = FilterDialogFragment.newInstance(fragment.getScreenName(), fragment.getMainActivity().getTitleView().getText().toString(),
                new PagerFilterDismissListener(this));

        dialogFragment.show(fragment.getMainActivity().getSupportFragmentManager(), FilterDialogFragment.TAG);
    }
}
