package nl.galnolio.android.core.fragments.artists;

import nl.galnolio.android.core.adapters.FriendsAdapter;

/**
 * Redraws friendsLikeGrid from friendsMaybeAdapter, the adapter FriendsListPostRunnable attaches
 * to that grid.
 */
class ArtistSecondListRefresher implements FriendsAdapter.FriendsChangedListener {
    final ArtistDetailsFragment fragment;

    ArtistSecondListRefresher(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        fragment.setGridAdapter(fragment.friendsLikeGrid, fragment.friendsMaybeAdapter);
    }
}
