/*
 * Keeps the section headers in step with the cursor: a change rebuilds them, and an invalidation
 * empties them so getCount counts only cursor rows.
 */
package nl.galnolio.android.core.adapters;

import android.database.DataSetObserver;

class SectionDataSetObserver extends DataSetObserver {
	final SectionCursorAdapter owner;

	SectionDataSetObserver(SectionCursorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onChanged() {
		owner.rebuildSections();
	}

	@Override
	public void onInvalidated() {
		owner.sectionHeaders.clear();
	}
}
