package nl.galnolio.android.core.fragments;

import android.database.Cursor;

import java.util.List;

import nl.galnolio.android.core.utils.QueryClause;

/**
 * Contract for a filterable list: it supplies filters, applies query clauses, and reports
 * selection by position.
 */
public interface ListDataSource {

    /**
     * Gets the filter cursor.
     *
     * @return the filter cursor
     */
    Cursor loadFilters();

    /**
     * Sets the items displayed in the list.
     */
    void setItems(List<QueryClause> queryClauses);

    /**
     * Called with the position of the selected item.
     */
    void onItemSelected(int position);
}
