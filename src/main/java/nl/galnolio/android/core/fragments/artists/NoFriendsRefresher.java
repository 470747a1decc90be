/*
 * Counterpart of the like and maybe refreshers for the no answers. It holds only the fragment, and
 * setGridAdapter does the actual redraw.
 */
package nl.galnolio.android.core.fragments.artists;

import nl.galnolio.android.core.adapters.FriendsAdapter;

/**
 * Redraws friendsNoGrid from friendsNoAdapter whenever a friends adapter reports changed data.
 */
class NoFriendsRefresher implements FriendsAdapter.FriendsChangedListener {
    final ArtistDetailsFragment fragment;

    NoFriendsRefresher(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        fragment.setGridAdapter(fragment.friendsNoGrid, fragment.friendsNoAdapter);
    }
}
