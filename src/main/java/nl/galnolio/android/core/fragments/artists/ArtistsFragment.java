/*
 * Shows the artist list from a hand-built SQLite query, with a section header, a search view, a
 * filter dialog and pull-to-refresh wired to it. reloadList builds ORDER BY and filter clauses,
 * and queryCursor has setItems rebuild the SQL in the sql field and then runs it into cursor. A
 * new ArtistListAdapter then wraps that cursor. Search text goes through the adapter's filter to
 * ArtistFilterQueryProvider, which calls queryCursor with isSearch true so the results land in
 * searchCursor instead. Helper listener classes in this package hold the fragment and read or
 * write its package-private fields such as adapter, headerShown, staticHeader and sectionTitle.
 */
package nl.galnolio.android.core.fragments.artists;

import android.app.SearchManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.ArtistListAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.ListDataSource;
import nl.galnolio.android.core.utils.QueryClause;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ArtistsFragment extends BaseFilterFragment implements ListDataSource, OnRefreshListener {
    /**
     * Also used as the log tag by DialogDismissListener.
     */
    final static String TAG = ArtistsFragment.class.getSimpleName();

    /**
     * Returned by getScreenName, which FilterClickListener passes to the filter dialog.
     */
    private final String listKey = "artists";
    private SearchView searchView;

    // adapter for the artists cursor
    ArtistListAdapter adapter;

    // List View that lists all the artists
    private ListView listView;

    // Will check if the header is currently shown or not.
    boolean headerShown = false;

    // Shows the section title in the static header
    TextView sectionTitle;

    // Static section header above the list
    View staticHeader;
    /**
     * Rebuilt by every setItems call and read straight after by queryCursor, so it only ever holds
     * the most recent query.
     */
    private StringBuilder sql;
    /**
     * Unfiltered result that getCursor returns and reloadList hands to each new adapter.
     */
    private Cursor cursor;

    // cursor produced by the filter query provider
    Cursor searchCursor;
    /**
     * Built and set up in onViewCreated.
     */
    PullToRefreshLayout pullToRefreshLayout;


    public ArtistsFragment() {
    }

    /**
     * Order matters: setItems must run first because the query reads the sql field it rebuilds.
     * Search results go to searchCursor, so the cursor returned by getCursor stays the
     * unfiltered list.
     */
    void queryCursor(List<QueryClause> clauses, boolean isSearch) {
        setItems(clauses);
        SQLiteDatabase db = FestivalApp.getDbHelper().getReadableDatabase();

        if (isSearch) {
            // The SQL has no ? placeholders, since every value is concatenated into the text, so
            // the argument array is empty.
            searchCursor = db.rawQuery(sql.toString(), new String[]{});
        } else {
            cursor = db.rawQuery(sql.toString(), new String[]{});
        }
    }

    @Override
    public void setItems(List<QueryClause> queryClauses) {
        // A single timestamp is used for both bounds of the performance join below.
        long now = System.currentTimeMillis();

        sql = new StringBuilder();
        // Performance, stage and rsvp columns are aliased so they do not share a name with the
        // artists columns, which also include _id, name and rsvp_status_id.
        sql.append("SELECT `artists`.*, `performances`.`date_in_millis`, `performances`.`start_time`, `performances`.`end_time`, `performances`.`_id` as performance_id, `performances`.`rsvp_status_id` as `performance_rsvp_id`,");
        sql.append(" `stages`.name as stage_name, `rsvp_statuses`.`icon_url` as rsvp_icon");
        // Left outer join keeps artists with no current performance, whose performance columns
        // come back null. A performance is joined only while announcement_time <= now < end_time.
        // For example, with announcement 1000 and end 5000, now 3000 joins but now 5000 does not.
        sql.append(" FROM `artists` LEFT OUTER JOIN `performances` ON `artists`.`_id` = `performances`.`artist_id` AND " + now + " >= `performances`.`announcement_time` AND " + now + " < `performances`.`end_time`");
        sql.append(" LEFT OUTER JOIN `stages` ON `performances`.`stage_id` = `stages`.`_id`");

        // In ARTIST mode the rsvp status comes from the artist row, and in PERFORMANCE mode from
        // the joined performance. Any other content type adds no rsvp join.
        if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `artists`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        } else if (FestivalApp.getContentType().equals(FestivalApp.ContentType.PERFORMANCE)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `performances`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        }
        // A null or empty list leaves the query with neither WHERE nor ORDER BY.
        if (queryClauses != null && queryClauses.size() > 0) {
            // WHERE and ORDER parts are collected separately so clauses can arrive in any order
            // and still produce WHERE before ORDER BY. Clauses of any other type add nothing.
            StringBuilder where = new StringBuilder();
            StringBuilder order = new StringBuilder();
            // The keyword is emitted only for the first clause of its kind and then cleared, while
            // the separator starts empty and becomes AND or a comma. For example, ORDER category
            // ASC, ORDER name ASC and WHERE x yield " WHERE x ORDER BY category ASC, name ASC".
            String separatorWhere = "";
            String separatorOrder = "";
            String clauseWhere = " WHERE";
            String clauseOrder = " ORDER BY";
            for (QueryClause clause : queryClauses) {
                if (clause.getType().equals(QueryClause.ClauseType.WHERE)) {
                    where.append(clauseWhere).append(separatorWhere);
                    // A raw value is used as a whole condition. Otherwise first=second is written
                    // without quoting, so the second value must already be valid SQL.
                    if (clause.getValue() != null) {
                        where.append(" " + clause.getValue());
                    } else {
                        where.append(" " + clause.getFirstValue() + "=" + clause.getSecondValue());
                    }
                    separatorWhere = " AND";
                    clauseWhere = "";
                } else if (clause.getType().equals(QueryClause.ClauseType.ORDER)) {
                    order.append(clauseOrder).append(separatorOrder);
                    // A raw value is used as is. Otherwise the second value is the direction, such
                    // as ASC.
                    if (clause.getValue() != null) {
                        order.append(" " + clause.getValue());
                    } else {
                        order.append(" " + clause.getFirstValue() + " " + clause.getSecondValue());
                    }
                    separatorOrder = ",";
                    clauseOrder = "";
                }
            }
            sql.append(where);
            sql.append(order);
        }
        Log.d(TAG, "generate new cursor, sql query: " + sql.toString());
    }

    @Override
    public String getScreenId() {
        // Fixed identifier for this screen, separate from the screen name.
        return "artistList";
    }

    @Override
    public String getScreenName() {
        return listKey;
    }

    /**
     * Returns the last unfiltered cursor. It is null until reloadList has run queryCursor.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view, and so listView, already exists here, which reloadList needs for setAdapter.
        super.onActivityCreated(savedInstanceState);

        // generate initial list.
        reloadList();

    }

    /*
     * Loads the list with filtered data
     */
    final void reloadList() {

        // Reset so the scroll listener reads the section title afresh for the new list.
        headerShown = false;
        List<QueryClause> clauses = new ArrayList<>();
        // order by category and name
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "category", "ASC"));
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "name", "ASC"));
        // Filter clauses from the base class follow the two ORDER clauses. setItems groups clauses
        // by type, so position only matters among clauses of the same type.
        clauses.addAll(getClauses(true));
        queryCursor(clauses, false);

        // Each reload makes a new adapter and a new filter provider bound to this fragment.
        adapter = new ArtistListAdapter(getActivity(), getCursor());
        adapter.setFilterQueryProvider(new ArtistFilterQueryProvider(this));
        // Reapplies any search text still in the search view, upper-cased as in
        // SearchQueryListener, so a reload keeps the current search.
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            adapter.getFilter().filter(searchView.getQuery().toString().toUpperCase());
        }

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setTextFilterEnabled(true);

        // Only runs when there are rows, and passes first visible item 1 so the header is shown
        // and titled without a real scroll.
        if (adapter.getCount() > 0) {
        // Trigger onScroll once so the section title is set
            scrollListener.onScroll(listView, 1, 0, 0);
        }

    }

    /**
     * Created with the fragment, before listView exists. It is attached in reloadList.
     */
    private AbsListView.OnScrollListener scrollListener = new SectionScrollListener(this);


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Makes the shared search action visible for this screen and keeps its view in searchView,
        // which reloadList and collapseSearch read.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(true);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Text changes filter the list, close and open are handled by the listener fields below.
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(closeListener);
        searchView.setOnSearchClickListener(searchClickListener);
        // custom background for the search plate
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.action_item_background);

        // set the ActionBar background
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
    }

    private final SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(this);

    private SearchView.OnCloseListener closeListener = new SearchCloseListener(this);

    private View.OnClickListener searchClickListener = new SearchOpenClickListener(this);

    /**
     * Called when a search is submitted. The filter button is shown again only in portrait, and
     * the search view then collapses.
     */
    final void collapseSearch() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActionBar().getCustomView().findViewById(R.id.filter_button).setVisibility(View.VISIBLE);
        }
        searchView.onActionViewCollapsed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.artists_list_fragment, container, false);
        // Configures the base fragment's buttons before the view is returned.
        setButtonVisibility(true, true);
        // Get ListView object from xml
        listView = (ListView) rootView.findViewById(R.id.list_view);
        setActionBarTitle(getString(R.string.artists_title));
        // Locks this screen to portrait.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        staticHeader = rootView.findViewById(R.id.static_header);
        sectionTitle = (TextView) rootView.findViewById(R.id.section_title);
        sectionTitle.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_HEADER));

        // set on click listener for the filter button
        ImageButton filterButton = getMainActivity().getFilterButton();
        // The filter button lives on the main activity's action bar. Its click opens the filter
        // dialog, and dismissing that dialog reloads the list.
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new FilterClickListener(this));

        // Without this, onCreateOptionsMenu is not called and searchView stays null, which
        // reloadList checks for.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture asks the main activity to fetch data, with a LoadingCallback that holds
        // this fragment.
        LoadingCallback loadingCallback = new LoadingCallback(this);
        getMainActivity().fetchData(loadingCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup viewGroup = (ViewGroup) view;
        pullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        // Inserts the pull-to-refresh layout into the fragment's root view. It makes only the list
        // and its empty view pullable and sets this fragment as listener, so onRefreshStarted runs
        // on a pull. PullHeaderTransformer hides the title while the header shows.
        ActionBarPullToRefresh.from(getActivity())
                // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
                .insertLayoutInto(viewGroup)
                        // Here we mark just the ListView and it's Empty View as pullable
                .theseChildrenArePullable(R.id.list_view, android.R.id.empty)
                .listener(this)
                        // We can now use the Options builder to set our configuration options
                .options(Options.create()
                        .headerLayout(R.layout.header_for_pull_to_refresh)
                        .headerTransformer(new PullHeaderTransformer(this))
                        .build())
                        // Finally set up the created PullToRefreshLayout
                .setup(pullToRefreshLayout);
    }
}
