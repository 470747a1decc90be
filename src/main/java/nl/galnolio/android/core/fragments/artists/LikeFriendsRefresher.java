/*
 * One of three refreshers, one per RSVP answer grid, each tied to its own grid and adapter fields
 * on ArtistDetailsFragment. Both fields are read when the callback runs, so it uses whichever
 * adapter is current then.
 */
package nl.galnolio.android.core.fragments.artists;

import nl.galnolio.android.core.adapters.FriendsAdapter;

/**
 * Redraws friendsLikeGrid from friendsLikeAdapter, the adapter FriendsListPostRunnable attaches
 * to that grid.
 */
class LikeFriendsRefresher implements FriendsAdapter.FriendsChangedListener {
    final ArtistDetailsFragment fragment;

    LikeFriendsRefresher(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        fragment.setGridAdapter(fragment.friendsLikeGrid, fragment.friendsLikeAdapter);
    }
}
