/*
 * Shows one festival day of the portrait timetable as a list of performances grouped by stage,
 * using a pager fragment as its data source. setPagerAndDate and the first/last page setters must
 * be called before the view is created, because onViewCreated reads them. That step queries the
 * day's rows through the pager and binds the cursor to a TimetableAdapter under a day header with
 * previous/next arrows. Pull-to-refresh asks the activity to fetch fresh data. A scroll listener
 * keeps a sticky stage title in step with the list.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.TimetableAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.ListDataSource;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.QueryClause;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TimetableFragment extends BaseFilterFragment implements PerformanceActionListener, OnRefreshListener {

    public final static String TAG = TimetableFragment.class.getSimpleName();

    /**
     * The sticky header and its title are shown and updated by StageHeaderScrollListener as the
     * list scrolls.
     */
    View staticHeader;
    TextView sectionTitle;

    private final String screenName = "timeline";
    private ListView listView;
    /**
     * Runs the query and holds the cursor for this page. When it is null, showDayEvents skips the
     * query and the list stays empty. TimetableLoadListener casts it to TimetablePagerFragment.
     */
    ListDataSource pagerFragment;
    /**
     * Adapter for the current day. It is replaced each time showDayEvents finds rows, and the
     * scroll listener reads row types and stage names from it.
     */
    TimetableAdapter eventAdapter;
    PullToRefreshLayout pullToRefresh;

    /**
     * The header currently added to the list, kept so a rebuild can remove it before adding a new
     * one.
     */
    private View headerView;
    /**
     * Day value matched against the performances' date column; it is set through setPagerAndDate.
     */
    private String date;
    /**
     * The first/last page flags decide which day arrows are enabled in the header.
     */
    private boolean firstPage = false;
    private boolean lastPage = false;
    /**
     * True after a row of view type 0 set the section title, false after a row of type 1. It is
     * read and written by StageHeaderScrollListener.
     */
    boolean stageTitleShown = false;

    /**
     * One listener per fragment, attached to the list only once rows and the day header are in
     * place.
     */
    private AbsListView.OnScrollListener scrollListener = new StageHeaderScrollListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the list, static header and section title ids looked up below.
        // onViewCreated and the scroll listener rely on these fields being set.
        View rootView = inflater.inflate(R.layout.time_table_portrait_list_fragment, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);
        staticHeader = rootView.findViewById(R.id.static_header);
        sectionTitle = (TextView) rootView.findViewById(R.id.section_title);
        sectionTitle.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_HEADER));
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is filled before the pull-to-refresh layout is inserted, so this day's query
        // runs as soon as the view exists.
        showDayEvents();
        ViewGroup viewGroup = (ViewGroup) view;
        // The refresh layout is inserted into the root view. Only the list and the empty view
        // react to pulls, and the custom transformer swaps the activity title for the refresh
        // header.
        pullToRefresh = new PullToRefreshLayout(viewGroup.getContext());

        final MainActivity activity = getMainActivity();

        final HeaderTransformer ptl = new HeaderTransformer(this, activity);

        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto(viewGroup)
                .theseChildrenArePullable(R.id.list, android.R.id.empty)
                .listener(this)
                .options(Options.create().headerLayout(R.layout.header_for_pull_to_refresh).headerTransformer(ptl).build())
                .setup(pullToRefresh);
    }


    @Override
    public void onRefreshStarted(View view) {
        // The load listener ends the refresh indicator. On success it also rebuilds the pager so
        // the day pages read the new data.
        getMainActivity().fetchData(new TimetableLoadListener(this));
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public void onPerformanceAction(String artistId, String performanceId) {
        // The back stack is cleared first, so the details screen opens on a fresh stack.
        getMainActivity().popAllBackStack();
        List<KeyValue> arguments = new ArrayList<KeyValue>();

        // With an artist id, the artist details screen opens, scoped to the tapped performance.
        // With a null or empty artist id, the performance details screen opens instead.
        if (!TextUtils.isEmpty(artistId)) {
            arguments.add(new KeyValue("id", artistId));
            arguments.add(new KeyValue("performance_id", performanceId));
            arguments.add(new KeyValue("scope", "from_timetable"));
            getMainActivity().showFragmentWithArguments(getMainActivity().getArtistDetailsFragment(), arguments, true);
        } else {
            arguments.add(new KeyValue("performance_id", performanceId));
            arguments.add(new KeyValue("scope", "from_timetable"));
            getMainActivity().showFragmentWithArguments(getMainActivity().getPerformanceDetailsFragment(), arguments, true);
        }
    }

    /**
     * Queries the performances of this day and shows them in the list.
     */
    private void showDayEvents() {
        List<QueryClause> clauses = new ArrayList<QueryClause>();
        // Rows come grouped by stage in stage order, then by start time within each stage, which
        // gives the per-stage sections of the list.
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "stage_position", "ASC"));
        clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "start_time", "ASC"));
        // The date and non-empty stage filters keep only this day's performances that belong to a
        // named stage. Filter clauses from getClauses are appended after them.
        clauses.add(new QueryClause(QueryClause.ClauseType.WHERE, "date", date));
        clauses.add(new QueryClause(QueryClause.ClauseType.WHERE, "stage_id IS NOT NULL AND stage_id != ''"));
        clauses.add(new QueryClause(QueryClause.ClauseType.WHERE, "`stages`.name IS NOT NULL AND `stages`.name != ''"));
        clauses.addAll(getClauses());

        // getClauses will come from superclass unless it has been overriden in this class
        if (pagerFragment != null) {
            // request cursor with performances from the pager fragment
            pagerFragment.setItems(clauses);
            // setItems replaces the pager's single shared cursor, so the query must run right
            // before getCursor. Each day page overwrites the previous page's cursor.
            Cursor dayEvents = pagerFragment.getCursor();
            Log.d(TAG, "dayEvents count:" + dayEvents.getCount());
            // With no rows, nothing is rebound: the list keeps whatever it showed before, and no
            // header or scroll listener is attached.
            if (dayEvents.getCount() > 0) {
                // Removing the old header first stops a second call from stacking two day headers.
                if (headerView != null) {
                    getListView().removeHeaderView(headerView);
                }
                headerView = createHeaderView();
                getListView().addHeaderView(headerView);

                eventAdapter = new TimetableAdapter(getActivity(), dayEvents, this);
                getListView().setAdapter(eventAdapter);
                getListView().setVisibility(View.VISIBLE);

                // The scroll listener is set only after the header exists, since it treats list
                // position 0 as that header.
                getListView().setOnScrollListener(scrollListener);


            }
        }
    }

    private ListView getListView() {
        return listView;
    }

    /**
     * Both values are read by showDayEvents from onViewCreated, so this must be called before the
     * view is created.
     */
    public void setPagerAndDate(ListDataSource pagerFragment, String date) {
        this.pagerFragment = pagerFragment;
        this.date = date;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Builds the day header: the title is the date of the first row, and the arrows step the
     * pager. It needs the cursor to have at least one row, which showDayEvents checks before
     * calling.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, getListView(), false);
        final TextView title = (TextView) headerView.findViewById(R.id.title);
        final ImageButton leftButton = (ImageButton) headerView.findViewById(R.id.button_left);
        final ImageButton rightButton = (ImageButton) headerView.findViewById(R.id.button_right);

        title.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TIMETABLE_PORTRAIT_HEADER));

        // Get the first headerEvent
        pagerFragment.getCursor().moveToFirst();

        long dateInMillis = pagerFragment.getCursor().getLong(pagerFragment.getCursor().getColumnIndex("date_in_millis"));

        // UTC is used so the shown day does not depend on the device time zone. For example,
        // date_in_millis 0 formats as Thursday / January 01 in an English locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        title.setText(formatter.format(new Date(dateInMillis)));
        // firstPage is checked first, so a page flagged both first and last (a single day) gets
        // both buttons disabled.
        if (firstPage) {
            leftButton.setImageResource(R.drawable.time_table_left_arrow);
            leftButton.setEnabled(false);
            rightButton.setImageResource(lastPage ? R.drawable.time_table_right_arrow : R.drawable.time_table_right_arrow_active);
            rightButton.setEnabled(!lastPage);
        } else if (lastPage) {
            leftButton.setImageResource(R.drawable.time_table_left_arrow_active);
            leftButton.setEnabled(true);
            rightButton.setImageResource(R.drawable.time_table_right_arrow);
            rightButton.setEnabled(false);
        } else {
            leftButton.setImageResource(R.drawable.time_table_left_arrow_active);
            leftButton.setEnabled(true);
            rightButton.setImageResource(R.drawable.time_table_right_arrow_active);
            rightButton.setEnabled(true);

        }
        // These listeners step the pager by -1 and +1. Disabled buttons do not deliver clicks, so
        // the end pages cannot step past the range.
        leftButton.setOnClickListener(new PreviousDayClickListener(this));
        rightButton.setOnClickListener(new NextDayClickListener(this));

        return headerView;
    }
}
