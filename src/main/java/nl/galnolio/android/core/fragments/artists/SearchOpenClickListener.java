/*
 * Hides the filter button in the action bar's custom view when the search is opened in portrait.
 * Nothing in this listener shows the button again.
 */
package nl.galnolio.android.core.fragments.artists;

import android.content.res.Configuration;
import android.view.View;

import nl.galnolio.android.core.R;

class SearchOpenClickListener implements View.OnClickListener {
    final ArtistsFragment fragment;

    SearchOpenClickListener(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only in portrait does a click hide the filter button; in other orientations it does
        // nothing.
        if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // findViewById returns null when the custom view has no filter_button, so the custom
            // view set at that time must contain it.
            fragment.getActionBar().getCustomView().findViewById(R.id.filter_button).setVisibility(View.GONE);
        }
    }
}
