/*
 * Forwards a tap on a timetable row to the adapter's notifyItemSelected, with the artist and
 * performance ids captured at bind time. The artist id may be empty.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

class TimetableClickListener implements View.OnClickListener {
	final TimetableAdapter adapter;
	final String artistId;
	final String performanceId;

	TimetableClickListener(TimetableAdapter adapter, String artistId, String performanceId) {
		this.adapter = adapter;
		this.artistId = artistId;
		this.performanceId = performanceId;
	}

	@Override
	public void onClick(View view) {
		adapter.notifyItemSelected(artistId, performanceId);
	}
}
