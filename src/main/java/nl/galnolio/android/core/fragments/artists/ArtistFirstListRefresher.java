package nl.galnolio.android.core.fragments.artists;

import nl.galnolio.android.core.adapters.FriendsAdapter;

/**
 * Redraws friendsNoGrid from friendsNoAdapter whenever a friends adapter reports changed data.
 */
class ArtistFirstListRefresher implements FriendsAdapter.FriendsChangedListener {
    final ArtistDetailsFragment fragment;

    ArtistFirstListRefresher(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        fragment.setGridAdapter(fragment.friendsNoGrid, fragment.friendsNoAdapter);
    }
}
