/*
 * Feeds search text into the artist adapter's filter, which queries the database through
 * ArtistFilterQueryProvider with the text upper-cased. Both callbacks reset headerShown first so
 * the section title is read again for the new results. Submitting also collapses the search view
 * through collapseSearch.
 */
package nl.galnolio.android.core.fragments.artists;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ArtistsFragment fragment;

    SearchQueryListener(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until reloadList has run, so earlier text changes are ignored and
        // reported as unhandled.
        if (newText != null && fragment.adapter != null && fragment.adapter.getFilter() != null) {
            fragment.headerShown = false;
            fragment.adapter.getFilter().filter(newText.toUpperCase());
            fragment.adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.headerShown = false;
        // Collapsing first restores the filter button in portrait before the filtered results
        // load.
        fragment.collapseSearch();
        fragment.adapter.getFilter().filter(query.toUpperCase());
        fragment.adapter.notifyDataSetChanged();
        return true;
    }
}
