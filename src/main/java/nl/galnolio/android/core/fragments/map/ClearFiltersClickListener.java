/*
 * Handles the map filter dialog's clear button: unchecks every FilterAllowed in the dialog's
 * shared filter list, then redraws the list through the dialog's adapter.
 */
package nl.galnolio.android.core.fragments.map;

import android.view.View;

import nl.galnolio.android.core.db.models.FilterAllowed;

class ClearFiltersClickListener implements View.OnClickListener {

    final FilterDialogFragment dialog;

    ClearFiltersClickListener(FilterDialogFragment filterDialogFragment) {
        this.dialog = filterDialogFragment;
    }

    @Override
    public void onClick(View v) {
        for (FilterAllowed filterAllowed : dialog.filters) {
            filterAllowed.setChecked(false);

        }
        // No database write happens here; only the in-memory check marks change.
        dialog.adapter.notifyDataSetChanged();

    }
}
