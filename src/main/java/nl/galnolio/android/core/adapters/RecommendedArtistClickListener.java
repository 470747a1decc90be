/*
 * Reloads the artist details screen in place when a recommended artist is tapped. The arguments
 * name the artist and mark the source as the artist list. The details fragment that is already
 * showing then loads them itself.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.utils.KeyValue;

class RecommendedArtistClickListener implements View.OnClickListener {
	final ArtistRecommendationAdapter adapter;
	final Artist artist;

	RecommendedArtistClickListener(ArtistRecommendationAdapter adapter, Artist artist) {
		this.adapter = adapter;
		this.artist = artist;
	}

	@Override
	public void onClick(View view) {
		List<KeyValue> args = new ArrayList<KeyValue>();

		args.add(new KeyValue("id", artist.getId()));
		// performance_id is passed as an explicit null.
		args.add(new KeyValue("performance_id", null));
		args.add(new KeyValue("scope", "from_artist_list"));
		// No new screen is shown. The arguments are stored on the current artist details fragment
		// and applied to it at once.
		adapter.activity.setFragmentArguments(adapter.activity.getArtistDetailsFragment(), args);
		// Reads the arguments back with getArguments right after setFragmentArguments stored them,
		// so the two calls must stay in this order.
		adapter.activity.getArtistDetailsFragment().loadArtist(adapter.activity.getArtistDetailsFragment().getArguments());
	}
}
