/*
 * Opens the filter dialog on a click of the filter button, passing the fragment's screen name, the
 * current action bar title and a DialogDismissListener, so closing the dialog reloads the
 * timetable.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.View;

import nl.galnolio.android.core.fragments.FilterDialogFragment;

class FilterClickListener implements View.OnClickListener {
    final LandscapeTimetableFragment fragment;

    FilterClickListener(LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FilterDialogFragment dialogFragment = FilterDialogFragment.newInstance(
            fragment.getScreenName(),
            fragment.getMainActivity().getTitleView().getText().toString(),
            new DialogDismissListener(this)
        );
        dialogFragment.show(fragment.getMainActivity().getSupportFragmentManager(), FilterDialogFragment.TAG);
    }
}
