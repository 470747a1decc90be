/*
 * Opens the filter dialog through the main activity's support fragment manager when the filter
 * button is clicked. It passes the fragment's screen name, the current action bar title text, and
 * a DialogDismissListener that reloads the list once the dialog is dismissed.
 */
package nl.galnolio.android.core.fragments.artists;

import android.view.View;

import nl.galnolio.android.core.fragments.FilterDialogFragment;

class FilterClickListener implements View.OnClickListener {
    final ArtistsFragment fragment;

    FilterClickListener(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FilterDialogFragment filterFrag = FilterDialogFragment.newInstance(fragment.getScreenName(), fragment.getMainActivity().getTitleView().getText().toString(), new DialogDismissListener(this));
        filterFrag.show(fragment.getMainActivity().getSupportFragmentManager(), FilterDialogFragment.TAG);
    }
}
