/*
 * Redraws friendsMaybeGrid from friendsMaybeAdapter when a friends adapter reports a change. Both
 * fields are read from the fragment at call time.
 */
package nl.galnolio.android.core.fragments.artists;

import nl.galnolio.android.core.adapters.FriendsAdapter;

class MaybeFriendsRefresher implements FriendsAdapter.FriendsChangedListener {
    final ArtistDetailsFragment fragment;

    MaybeFriendsRefresher(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        fragment.setGridAdapter(fragment.friendsMaybeGrid, fragment.friendsMaybeAdapter);
    }
}
