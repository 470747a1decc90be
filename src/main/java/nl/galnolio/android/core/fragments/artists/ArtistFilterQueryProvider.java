package nl.galnolio.android.core.fragments.artists;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.QueryClause;

/**
 * Builds the search query for the adapter filter: default order, the active filter clauses, plus a
 * name match.
 */
class ArtistFilterQueryProvider implements FilterQueryProvider {
    final ArtistsFragment fragment;

    ArtistFilterQueryProvider(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The result is stored in searchCursor and returned from there, so the main cursor is left
     * unchanged.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        List<QueryClause> clauses = new ArrayList<>();
        // order by category and name
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "category", "ASC"));
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "name", "ASC"));
        clauses.addAll(fragment.getClauses());
        // double quotes are escaped so the search term stays inside the string literal
        String escaped = String.valueOf(constraint).replace("\"", "\"\"");
        // The search text arrives upper-cased, and SQLite LIKE ignores ASCII case, so matching is
        // case-insensitive. Example: "ab" gives `artists`.`name` LIKE "%AB%".
        clauses.add(new QueryClause(QueryClause.ClauseType.WHERE, "`artists`.`name` LIKE \"%" + escaped + "%\""));

        fragment.queryCursor(clauses, true);

        return fragment.searchCursor;

    }
}
