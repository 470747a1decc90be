/*
 * Forwards any click it receives to the fragment's loginButton through performClick, so other
 * views trigger that button's action.
 */
package nl.galnolio.android.core.fragments.artists;

import android.view.View;

class PerformClickDelegate implements View.OnClickListener {
    final ArtistDetailsFragment fragment;

    PerformClickDelegate(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loginButton.performClick();
    }
}
