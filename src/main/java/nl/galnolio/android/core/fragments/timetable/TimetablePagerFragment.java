/*
 * Hosts the portrait timetable as a ViewPager of day pages and acts as their data source. A
 * TimetableFragment page builds query clauses and calls setItems, which turns them into one SQL
 * query over performances joined with artists, stages and RSVP statuses, then reads the result
 * through getCursor. Arrow taps move the pager through onItemSelected. resetPager rebuilds the
 * adapter on first view creation and after a refresh completes.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.TimetablePagerAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.ListDataSource;
import nl.galnolio.android.core.utils.QueryClause;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimetablePagerFragment extends BaseFilterFragment implements ListDataSource {

    private final String screenName = "timeline";
    private final static String TAG = TimetablePagerFragment.class.getName();
    /**
     * Reflective handle on the support Fragment's private child fragment manager field, looked up
     * once when the class loads. It is null if the field is missing, in which case onDetach skips
     * the reset.
     */
    private final static Field childFragmentManagerField;
    private ViewPager pager;
    /**
     * One cursor shared by all day pages. Each setItems call replaces it, and getCursor returns
     * whichever query ran last.
     */
    private Cursor cursor;
    private TimetablePagerAdapter adapter;


    public TimetablePagerFragment() {
        // Required empty public constructor
    }

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    @Override
    public void onItemSelected(int step) {
        // A relative step, -1 or +1, not a page index. ViewPager clamps the result to its page
        // range.
        pager.setCurrentItem(pager.getCurrentItem() + step, true);

    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void setItems(List<QueryClause> clauses) {
        // The query is built in a fixed order: select and joins first, then all WHERE parts, then
        // all ORDER parts, whatever order the clauses arrive in.
        StringBuilder sql = new StringBuilder();

        // Each row carries the performance columns plus stage_name, stage_position, artist_name
        // and icon_url aliases; the portrait list orders by stage_position and reads stage_name.
        sql.append("SELECT `performances`.*, `artists`.name as artist_name, `stages`.name as stage_name, `stages`.`position` as stage_position, `rsvp_statuses`.icon_url as icon_url");
        sql.append(" FROM `performances` LEFT OUTER JOIN `artists` ON `performances`.`artist_id` = `artists`.`_id`");
        sql.append(" LEFT OUTER JOIN `stages` ON `performances`.`stage_id` = `stages`.`_id`");
        // The RSVP status join follows either the artist or the performance, depending on the
        // content type. For any other content type, the join is left out.
        if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `artists`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        } else if (FestivalApp.getContentType().equals(FestivalApp.ContentType.PERFORMANCE)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `performances`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        }

        StringBuilder where = null;
        StringBuilder order = null;
        // Prefixes are emitted once and then cleared, while separators start empty and become "
        // and" or "," after the first clause. For example, WHERE clauses a=b then c give " WHERE
        // a=b and c", and orders give " ORDER BY stage_position ASC, start_time ASC".
        String prefixWhere = " WHERE";
        String prefixOrder = " ORDER BY";
        String whereSeparator = "";
        String orderSeparator = "";

        // With null or empty clauses, the query has no WHERE or ORDER part. If one clause type is
        // absent, its builder stays empty and appending it adds nothing.
        if (clauses != null && clauses.size() > 0) {
            where = new StringBuilder();
            order = new StringBuilder();

            for (QueryClause clause : clauses) {
                // A clause with a full value is used as written; otherwise its first and second
                // values are joined as "first=second".
                if (clause.getType().equals(QueryClause.ClauseType.WHERE)) {
                    where.append(prefixWhere);
                    where.append(whereSeparator);
                    // Check if the value for the full where clause is defined
                    if (clause.getValue() != null) {
                        where.append(" " + clause.getValue());
                    } else {
                        where.append(" " + clause.getFirstValue() + "=" + clause.getSecondValue());
                    }
                    whereSeparator = " and";
                    prefixWhere = "";
                } else if (clause.getType().equals(QueryClause.ClauseType.ORDER)) {
                    // ORDER parts are written as "first second", for example "start_time ASC",
                    // unless a full value is given.
                    order.append(prefixOrder);
                    order.append(orderSeparator);
                    // Check if the value for the full order clause is defined
                    if (clause.getValue() != null) {
                        order.append(" " + clause.getValue());
                    } else {
                        order.append(" " + clause.getFirstValue() + " " + clause.getSecondValue());
                    }
                    orderSeparator = ",";
                    prefixOrder = "";
                }
            }
            sql.append(where);
            sql.append(order);
        }

        Log.d(TAG, "generate new cursor, sql query: " + sql.toString());
        // The query runs on the calling thread against the readable database, and the result
        // becomes the cursor that getCursor returns.
        cursor = FestivalApp.getDbHelper().getReadableDatabase().rawQuery(sql.toString(), new String[0]);
    }

    @Override
    public String getScreenId() {
        return "timeLine-portrait";
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    public void resetPager() {
        // Replaces the adapter and jumps back to the first page.
        adapter = new TimetablePagerAdapter(getChildFragmentManager(), this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Relies on the menu inflated by the superclass containing the location item; that item is
        // hidden on this screen.
        menu.findItem(R.id.action_location).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.time_table_portrait_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the child fragment manager field after detaching, so a later
        // getChildFragmentManager call builds a new manager rather than reusing the detached one.
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
                childFragmentManagerField.setAccessible(true);
            } catch (Exception e) {
                Log.e(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setButtonVisibility(false, true);
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(getString(R.string.timetable_title));

        setHasOptionsMenu(true);

        // The activity's shared filter button is shown and pointed at this fragment's filter
        // dialog.
        ImageButton button = getMainActivity().getFilterButton();
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new EditDialogClickListener(this));

        // Lets this screen follow the device's rotation sensor.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // resetPager must run after the pager is looked up, since it uses the field; the page
        // margin is applied after the adapter is set.
        resetPager();
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        pager.setPageMarginDrawable(R.drawable.view_pager_margin);
        pager.setCurrentItem(0);

    }


}
