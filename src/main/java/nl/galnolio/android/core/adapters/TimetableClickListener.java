package nl.galnolio.android.core.adapters;

import android.view.View;

class TimetableClickListener implements View.OnClickListener {
	final TimetableAdapter adapter;
	final String artistId;
	final String rowId;

	TimetableClickListener(TimetableAdapter adapter, String artistId, String rowId) {
		this.adapter = adapter;
		this.artistId = artistId;
		this.rowId = rowId;
	}

	@Override
	public void onClick(View view) {
		// Forwards both ids. artistId may be empty or null for rows without an artist.
		adapter.notifyItemSelected(artistId, rowId);
	}
}
