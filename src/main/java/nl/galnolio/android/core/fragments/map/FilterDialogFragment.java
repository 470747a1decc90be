/*
 * Fills the map filter dialog with filters allowed for a screen, restricted to place types that
 * exist in `places`. loadFilters first reads the distinct place types, then builds an IN clause
 * with one bound placeholder per type and selects matching filters_allowed rows joined to filters,
 * ordered by filter position. The rows replace the contents of the shared filters list, a new
 * adapter is set on the dialog's list, and the clear button gets a ClearFiltersClickListener.
 */
package nl.galnolio.android.core.fragments.map;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.FilterListAdapter;

public class FilterDialogFragment extends nl.galnolio.android.core.fragments.FilterDialogFragment {

    /**
     * The screen id and title go into the arguments under "screen_id" and "screen_title"; the
     * dismiss listener is set on the instance rather than stored in the arguments.
     */
    public static FilterDialogFragment newInstance(String screenId, String screenTitle,
        DialogInterface.OnDismissListener dismissListener) {
        FilterDialogFragment fragment = new FilterDialogFragment();

        Bundle args = new Bundle();
        args.putString("screen_id", screenId);
        args.putString("screen_title", screenTitle);
        fragment.setArguments(args);
        fragment.setDismissListener(dismissListener);

        return fragment;
    }

    @Override
    protected void loadFilters(String screenId) {
        StringBuilder subQuery = new StringBuilder("SELECT DISTINCT `places`.`place_type`").append(" FROM `places`");

        Cursor subtypeCursor =
            FestivalApp.getDbHelper().getReadableDatabase().rawQuery(subQuery.toString(), new String[0]);
        StringBuilder subtypeClause = new StringBuilder();
        // bound query arguments, in the order their placeholders appear
        List<String> queryArgs = new ArrayList<String>();
        // The screen id comes first because its placeholder precedes the IN list in the final
        // WHERE clause.
        queryArgs.add(String.valueOf(screenId));

        // Example: with place types food_court and a second type, the loop builds "
        // `filters`.`subtype` IN (? ,? )" and queryArgs becomes [screenId, food_court, second
        // type].
        if (subtypeCursor != null && subtypeCursor.getCount() > 0) {
            String inPrefix = " `filters`.`subtype` IN (";
            String separator = "";
            for (int i = 0; i < subtypeCursor.getCount(); i++) {
                subtypeCursor.moveToPosition(i);

                subtypeClause.append(inPrefix);
                subtypeClause.append(separator);

                subtypeClause.append("?");
                // String.valueOf turns a null place_type into the text "null", which is then bound
                // as an ordinary value.
                queryArgs.add(String.valueOf(subtypeCursor.getString(subtypeCursor.getColumnIndex("place_type"))));

                inPrefix = "";
                separator = " ,";
            }
            subtypeClause.append(" )");
        } else {
            // No places yet, so no place type to offer a filter for.
            subtypeClause.append(" `filters`.`subtype` IN ( )");
        }
        subtypeCursor.close();

        String whereStatement =
            " WHERE `filters_allowed`.`screen_id` = ? AND " + subtypeClause.toString()
                + " AND `filters`.`subtype_id`=\"\"";
        Cursor filtersCursor =
            FestivalApp
                .getDbHelper()
                .getReadableDatabase()
                .rawQuery(
                    "SELECT `filters_allowed`.* , `filters`.subtype, `filters`.subtype_id as subtype_id, `filters`.icon_url as icon_url, `filters`.unselected_icon_url as unselected_icon_url, `filters`.name as filter_name FROM `filters_allowed` LEFT OUTER JOIN `filters` ON `filters_allowed`.`filter_id` = `filters`.`_id`"
                        + whereStatement + " ORDER by `filters`.`position` ASC",
                    queryArgs.toArray(new String[queryArgs.size()]));
        // The list is refilled in place, so ClearFiltersClickListener and the adapter both work on
        // this same list instance.
        filters.clear();
        filters.addAll(parseFilters(screenId, filtersCursor));
        // The cursor is closed only after parseFilters has turned its rows into the returned list.
        filtersCursor.close();
        adapter = new FilterListAdapter(getActivity(), R.layout.filter_item, filters);
        listView.setAdapter(adapter);
        clearButton.setOnClickListener(new ClearFiltersClickListener(this));

    }

}
