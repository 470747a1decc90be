/*
 * On a tap, the adapter drops the entry at index columns − 1, appends moreArtists and notifies its
 * load-more listener.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

class RecommendedMoreClickListener implements View.OnClickListener {
	final ArtistRecommendationAdapter adapter;

	RecommendedMoreClickListener(ArtistRecommendationAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.addArtists(adapter.moreArtists);
	}
}
