package nl.galnolio.android.core.fragments;

import android.database.Cursor;

import java.util.List;

import nl.galnolio.android.core.utils.QueryClause;

/**
 * Contract for a filterable list: it supplies its data cursor, applies query clauses, and moves
 * by a step.
 */
public interface ListDataSource {

    /**
     * Gets the list's data cursor from the last setItems.
     *
     * @return the data cursor
     */
    Cursor getCursor();

    /**
     * Queries the list's rows with the given clauses.
     */
    void setItems(List<QueryClause> queryClauses);

    /**
     * Called with a relative step, -1 or +1.
     */
    void onItemSelected(int position);
}
