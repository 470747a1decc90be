/*
 * Opens the artist details fragment when an artist row is tapped. It passes the artist id and
 * performance id captured when the row was bound, plus a fixed scope value, as key-value
 * arguments.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

class ArtistClickListener implements View.OnClickListener {
    final ArtistListAdapter adapter;
    final String artistId;
    final String performanceId;

    ArtistClickListener(ArtistListAdapter adapter, String artistId, String performanceId) {

        this.adapter = adapter;
        this.artistId = artistId;
        this.performanceId = performanceId;
    }

    @Override
    public void onClick(View v) {
        // Show details fragment.
        List<KeyValue> extras = new ArrayList<>();
        extras.add(new KeyValue("id", artistId));
        extras.add(new KeyValue("performance_id", performanceId));
        // The scope is a literal, so every listener built by ArtistListAdapter sends the same
        // value alongside the per-row ids.
        extras.add(new KeyValue("scope", "from_artist_list"));
        adapter.activity.showFragmentWithArguments(adapter.activity.getArtistDetailsFragment(), extras, true);
    }
}
