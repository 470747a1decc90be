package nl.galnolio.android.core.fragments.artists;

import android.support.v7.widget.SearchView;

/**
 * Listener active during artist search mode. Handles closing search mode.
 */
class SearchCloseListener implements SearchView.OnCloseListener {

    final ArtistsFragment fragment;

    SearchCloseListener(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        // Filtering with an empty string restores the full list. Returning true marks the close as
        // handled, so SearchView skips its default clearing and collapsing.
        fragment.collapseSearch();
        fragment.headerShown = false;

        // trigger the standard filter matcher to reset any search filtering done.
        fragment.adapter.getFilter().filter("");
        fragment.adapter.notifyDataSetChanged();
        return true;
    }

}
