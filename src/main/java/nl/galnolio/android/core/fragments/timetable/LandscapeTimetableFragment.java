/*
 * Shows festival performances as a horizontally scrolling timetable with one row per stage and
 * time mapped to x position. Every query goes through setItems, which builds SQL from QueryClause
 * lists and replaces the single shared cursor, so each loader reads its rows before the next query
 * runs. loadTimeRange finds the overall time span and the stage names, and buildStageRulers
 * creates a row and a left header per stage. A posted ReloadRunnable then fills the rows with
 * performance items, derives day headers for the day menu and places the now marker. Day buttons
 * and menu items scroll the view to a day's header offset.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.ObservableHorizontalScrollView;
import nl.galnolio.android.core.components.ObservableScrollView;
import nl.galnolio.android.core.components.timeruler.TimeRulerContentView;
import nl.galnolio.android.core.components.timeruler.TimeRulerMarkerView;
import nl.galnolio.android.core.components.timeruler.TimeRulerView;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.ListDataSource;
import nl.galnolio.android.core.utils.QueryClause;
import nl.galnolio.android.core.utils.QueryClause.ClauseType;
import nl.galnolio.android.core.utils.TypefaceHelper.TextPlace;

public class LandscapeTimetableFragment extends BaseFilterFragment implements ListDataSource {
    static final String TAG = LandscapeTimetableFragment.class.getName();
    private final String screenName = "timeline";
    ObservableScrollView scrollView;
    ObservableScrollView scrollViewLeft;
    /**
     * Scrolled to day offsets by DayCheckedListener and onOptionsItemSelected; its scroll events
     * go to horizontalScrollListener.
     */
    ObservableHorizontalScrollView horizontalScrollView;
    /**
     * One entry per distinct date in the filtered performances, in date order, rebuilt by
     * loadDayHeaders and read by this package's listeners and runnables; index 0 is the first day.
     */
    LinkedList<DayHeader> dayHeaders;
    /**
     * Formats dates as English three-letter weekday names in UTC; lowercased, these are the "sun"
     * to "sat" strings dayIndexOf expects.
     */
    private SimpleDateFormat dayFormat;
    private View rootView;
    /**
     * The only query result; setItems closes and replaces it, so a cursor got from an earlier
     * getCursor() call cannot be read after the next setItems.
     */
    private Cursor cursor;
    private TimeRulerView timeRuler;
    /**
     * Supplies the time-to-x mapping for day headers and the now marker; reloadTimetable sets its
     * range from startMillis and endMillis.
     */
    private TimeRulerContentView nowRuler;
    /**
     * Stage name to its content row; rebuilt on each buildStageRulers, with null stage names left
     * out.
     */
    private HashMap<String, TimeRulerContentView> stageRulers;
    /**
     * Distinct stage names in order of first appearance in the stage_position-sorted query, so
     * rows follow stage position; stays null until a load returns rows.
     */
    private LinkedHashSet<String> stageNames;
    private TimeRulerMarkerView nowMarker;
    private LinearLayout leftHeaders;
    /**
     * Day title column moved only by code: user scrolling is turned off in onCreateView and
     * scrollToDay moves it one header height per day.
     */
    private ObservableScrollView leftHeaderScroll;
    private ImageView headerBackground;
    /**
     * Earliest start and latest end over all filtered performances, found by loadTimeRange; every
     * time is positioned relative to startMillis.
     */
    private long startMillis;
    private long endMillis;
    private LinearLayout rulerContainer;

    @Override
    public void onItemSelected(int id) {

    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Queries the given stage's performances in start-time order, with the active filter clauses
     * appended, and for each row inflates an item placed at its start time and sized to its
     * duration. The query replaces the shared cursor, so callers cannot keep reading an earlier
     * cursor afterwards; nothing happens while the fragment is detached.
     */
    private void addStageEvents(final TimeRulerContentView stageContent, final String stageName) {
        if (getActivity() != null) {
            List<QueryClause> clauses = new ArrayList<QueryClause>();
            clauses.add(new QueryClause(ClauseType.ORDER, "stage_id", "ASC"));
            clauses.add(new QueryClause(ClauseType.ORDER, "start_time", "ASC"));
            // sqlEscapeString turns the stage name into a quoted SQL string literal before it is
            // joined into the WHERE text.
            clauses.add(new QueryClause(ClauseType.WHERE, "`stages`.name=" + DatabaseUtils.sqlEscapeString(stageName)));
            clauses.add(new QueryClause(ClauseType.WHERE, "stage_id IS NOT NULL AND stage_id != ''"));

            // Filter clauses come after the fixed ones; setItems joins every WHERE clause with
            // and, so filters only narrow this stage's rows.
            if (getClauses() != null) {
                clauses.addAll(getClauses());
            }

            // From here getCursor() returns this stage's rows and the previous cursor is closed.
            setItems(clauses);
            Log.d(TAG, "stage name:"+stageName + " count:"+getCursor().getCount());
            // Add an item per performance to the stage ruler.
            for (int i = 0; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);

                long startTime = getCursor().getLong(getCursor().getColumnIndex("start_time"));
                long endTime = getCursor().getLong(getCursor().getColumnIndex("end_time"));
                // Times are made relative to the timetable start before conversion, e.g. a show
                // starting 90 minutes after startMillis maps to timeToPosition(5400000).
                int start = stageContent.timeToPosition(startTime - startMillis);
                int end = stageContent.timeToPosition(endTime - startMillis);

                String artistName = getCursor().getString(getCursor().getColumnIndex("artist_name"));
                String performanceName = getCursor().getString(getCursor().getColumnIndex("name"));
                String artistId = getCursor().getString(getCursor().getColumnIndex("artist_id"));
                String performanceId = getCursor().getString(getCursor().getColumnIndex("_id"));
                // Formats in the device default time zone, giving text such as "20:30 - 21:15".
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String time = format.format(startTime) + " - " + format.format(endTime);

                RelativeLayout contentItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.day_event_item, stageContent, false);
                EventItemHolder holder = new EventItemHolder(contentItem);
                holder.getTitleView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface
                        (TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_ARTIST));
                // Performances linked to an artist show the artist's name; others fall back to the
                // performance's own name.
                if (!TextUtils.isEmpty(artistId)) {
                    holder.getTitleView().setText(artistName);
                } else {
                    holder.getTitleView().setText(performanceName);
                }
                holder.getTimeView().setText(time);
                holder.getTimeView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_TIME));
                String url = getCursor().getString(getCursor().getColumnIndex("icon_url"));
                // The outer RSVP join can yield no icon; an empty value and the text "null" both
                // count as no RSVP, which hides the image and its container.
                if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                    holder
                                    .getImageView().setImageUrl(url, FestivalApp
                                    .getImageLoader());
                            holder
                                    .getImageView().setVisibility(View.VISIBLE);
                            holder.getRsvpContainer().setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView().setVisibility(View.GONE);
                    holder.getRsvpContainer()
                            .setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getResources()
                        .getDimensionPixelSize(R.dimen.time_ruler_content_item_height));
                params.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.time_ruler_content_item_top_margin);
                // leftMargin places the item at its start offset inside the stage row, whose
                // origin is startMillis.
                params.leftMargin = start;
                // A zero or negative span, e.g. start and end both at 400, still gets a 3 px wide
                // item.
                if (end - start > 0) {
                    params.width = end - start;
                } else {
                    params.width = 3;
                }
                contentItem.setLayoutParams(params);

                contentItem.setOnClickListener(new PerformanceClickListener(this, artistId, performanceId));
                // The item is handed to AddLayoutRunnable through a main-looper message rather
                // than used inline, so that step runs later on the UI thread.
                new Handler(Looper.getMainLooper()).post(new AddLayoutRunnable(this, stageContent, contentItem));
            }
        }
    }

    /**
     * Scrolls the day title column to the day's index times the header height: dayIndexOf gives 0
     * for sun up to 6 for sat, so "tue" with 40 px headers scrolls to 80; an unknown day gives
     * index -1.
     */
    final void scrollToDay(String day) {
        if (getActivity() != null) {
            int dayNum = dayIndexOf(day);
            int height = getResources().getDimensionPixelSize(R.dimen.time_ruler_header_height);
            leftHeaderScroll.scrollTo(0, dayNum * height);
        }
    }

    /**
     * Kept in a field so selectDayButton and populateDayMenu detach and reattach the same
     * instance.
     */
    private RadioGroup.OnCheckedChangeListener dayCheckedListener = new DayCheckedListener(this);
    /**
     * Checks the radio button whose lowercased label equals day, which must already be lowercase
     * to match.
     */
    final void selectDayButton(String day) {
        if (getActivity() != null) {
            RadioGroup radioGroup = getMainActivity().getCustomMenu();

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                String dayOfWeek = button.getText().toString().toLowerCase();
                if (dayOfWeek.equals(day)) {
                    // The listener is removed around setChecked so selecting a button from code
                    // does not fire DayCheckedListener and start a smooth scroll.
                    radioGroup.setOnCheckedChangeListener(null);
                    button.setChecked(true);
                    radioGroup.setOnCheckedChangeListener(dayCheckedListener);
                }
            }
        }
    }

    /**
     * Inflates a stage title into leftHeaders; buildStageRulers calls it once per row, in row
     * order, so titles line up with rows.
     */
    private void addLeftHeader(String text) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.time_table_landscape_left_header_content, leftHeaders, false);
        TextView titleView = ((TextView) headerView.findViewById(R.id.left_header_title));
        titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_LANDSCAPE_STAGE_HEADER));
        titleView.setText(text.toLowerCase());
        leftHeaders.addView(headerView);
    }

    /**
     * Maps a lowercase English three-letter weekday to 0 for sun through 6 for sat; any other
     * text, including capitalised names, yields -1.
     */
    private int dayIndexOf(String day) {
        int index = -1;
        if (day.equals("sun")) {
            index = 0;
        } else if (day.equals("mon")){
            index = 1;
        } else if(day.equals("tue")){
            index = 2;
        } else if(day.equals("wed")){
            index = 3;
        } else if(day.equals("thu")){
            index = 4;
        } else if(day.equals("fri")){
            index = 5;
        } else if(day.equals("sat")){
            index = 6;
        }

        return index;
    }

    private void applyDayTitleTypeface() {
        // Days are rendered directly from the layout, find all the TextViews and set typeface.
        LinearLayout dayHeaderLayout = (LinearLayout) leftHeaderScroll.findViewById(R.id.time_ruler_left_header_title_linear_layout);
        // Every child of the day title layout is cast to TextView, so that layout must hold only
        // TextViews.
        for(int  index=0; index<dayHeaderLayout.getChildCount(); index++){
            ((TextView)dayHeaderLayout.getChildAt(index)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface
                    (TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_DAY_OF_WEEK));
        }
    }

    /**
     * Reloads the timetable contents.
     */
    final void reloadTimetable() {
        getClauses(true);
        // Recomputes the time span and stage names before anything below reads startMillis or
        // endMillis.
        loadTimeRange();
        nowRuler.setStartInMillis(startMillis);
        nowRuler.setEndInMillis(endMillis);

        // Stage names loaded.
        if (stageNames != null) {
            // stageNames keeps the set from the last load that returned rows, since loadTimeRange
            // leaves it untouched on an empty result.
            timeRuler.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.time_ruler_left_header).setVisibility(View.VISIBLE);
            nowRuler.setVisibility(View.VISIBLE);

            // Rebuilds every stage row and left header from stageNames, dropping the old ones.
            buildStageRulers();

            // Only show the timetable if we have stages.
            if (stageRulers.size() > 0) {
                timeRuler.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.time_ruler_left_header).setVisibility(View.VISIBLE);
                nowRuler.setVisibility(View.VISIBLE);

                // Filling rows, building day headers and placing the now marker are posted to this
                // thread's looper, so they run after the current message instead of inside
                // reloadTimetable.
                new Handler().post(new ReloadRunnable(this));
            } else {
                timeRuler.setVisibility(View.GONE);
                rootView.findViewById(R.id.time_ruler_left_header).setVisibility(View.GONE);
                nowRuler.setVisibility(View.GONE);
            }
        } else {
            timeRuler.setVisibility(View.GONE);
            rootView.findViewById(R.id.time_ruler_left_header).setVisibility(View.GONE);
            nowRuler.setVisibility(View.GONE);
        }
    }

    /**
     * Derives one DayHeader per distinct date_in_millis from performances sorted by date and start
     * time, then scrolls to the first day and fills the day menu. The first header sits at
     * position 0; each later one sits at its day's earliest start_time, e.g. a day whose first
     * show is 24 h after startMillis gets timeToPosition(86400000). A previousDay of 0 means no
     * day seen yet, so the first row always opens a header.
     */
    final void loadDayHeaders() {
        List<QueryClause> clauses = new ArrayList<QueryClause>();
        clauses.add(new QueryClause(ClauseType.ORDER, "date_in_millis", "ASC"));
        clauses.add(new QueryClause(ClauseType.ORDER, "start_time", "ASC"));
        clauses.add(
            new QueryClause(
                    ClauseType.WHERE,
                    "stage_id IS NOT NULL AND stage_id != ''"
            )
        );
        clauses.addAll(getClauses());

        setItems(clauses);

        dayHeaders = new LinkedList<DayHeader>();
        long previousDay = 0;
        for (int i = 0; i< getCursor().getCount(); i++) {
            getCursor().moveToPosition(i);
            long currentDay = getCursor().getLong(getCursor().getColumnIndex("date_in_millis"));
            long startOfDay = getCursor().getLong(getCursor().getColumnIndex("start_time"));

            if (previousDay == 0) {
                dayHeaders.add(new DayHeader(nowRuler.timeToPosition(0), dayFormat.format(new Date(currentDay)).toLowerCase()));
                previousDay = currentDay;
            } else if (previousDay != currentDay) {
                dayHeaders.add(new DayHeader(nowRuler.timeToPosition(startOfDay - startMillis), dayFormat.format(new Date(currentDay)).toLowerCase()));
                previousDay = currentDay;
            }
        }

        // The day menu is built only when at least one header exists, which the get(0) in
        // SelectFirstDayRunnable relies on.
        if (dayHeaders.size() > 0) {
            scrollToDay(dayHeaders.get(0).getDayOfWeek());
            populateDayMenu();
        }
    }

    /**
     * Resets the activity's day radio group and posts one DayButtonRunnable per header followed by
     * SelectFirstDayRunnable; main-looper messages run in posting order, so the first day is
     * selected after every button message. When the content fragment is not a
     * LandscapeTimetableFragment it returns before posting anything.
     */
    private void populateDayMenu() {
        if (getActivity() != null) {
            getMainActivity().getCustomMenu().removeAllViews();
            getMainActivity().getCustomMenu().setVisibility(View.VISIBLE);
            getMainActivity().getCustomMenu().setOnCheckedChangeListener(dayCheckedListener);

            if (!(getMainActivity().getSupportFragmentManager().findFragmentById(R.id.content) instanceof LandscapeTimetableFragment)) {
                return;
            }
        }

        for(int i = 0; i< dayHeaders.size(); i++){
            final DayHeader dayHeader = dayHeaders.get(i);
            new Handler(Looper.getMainLooper()).post(new DayButtonRunnable(this, dayHeader));
        }
        new Handler(Looper.getMainLooper()).post(new SelectFirstDayRunnable(this));
    }

    /**
     * Scans filtered performances that have a stage to find startMillis, endMillis and the stage
     * names, and sets timeRuler's range. Rows are sorted by stage_position, so the first row only
     * seeds both bounds and the loop keeps the minimum start and maximum end: rows 10:00-11:00 and
     * 09:00-12:00 give 09:00 to 12:00. With no rows every field keeps its previous value.
     */
    private void loadTimeRange() {
        List<QueryClause> clauses = new ArrayList<QueryClause>();
        clauses.add(new QueryClause(ClauseType.ORDER, "stage_position", "ASC"));
        clauses.add(new QueryClause(ClauseType.ORDER, "start_time", "ASC"));
        clauses.add(new QueryClause(ClauseType.WHERE, "stage_id IS NOT NULL AND stage_id != ''"));

        if (getClauses() != null) {
            clauses.addAll(getClauses());
        }

        setItems(clauses);

        if (getCursor() != null && getCursor().getCount() > 0) {
            getCursor().moveToFirst();
            endMillis = getCursor().getLong(getCursor().getColumnIndex("end_time"));
            startMillis = getCursor().getLong(getCursor().getColumnIndex("start_time"));

            HashSet days = new HashSet();
            stageNames = new LinkedHashSet<String>();

            for (int i = 0; i< getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long startTime = getCursor().getLong(getCursor().getColumnIndex("start_time"));
                long endTime = getCursor().getLong(getCursor().getColumnIndex("end_time"));
                String day = getCursor().getString(getCursor().getColumnIndex("date"));
                String stageName = getCursor().getString(getCursor().getColumnIndex("stage_name"));

                days.add(day);
                stageNames.add(stageName);
                if (endMillis < endTime) {
                    endMillis = endTime;
                }
                if (startMillis > startTime) {
                    startMillis = startTime;
                }
            }

            timeRuler.setStartInMillis(startMillis);
            timeRuler.setEndInMillis(endMillis);
        }
    }

    /**
     * Shows the now marker only while the current time lies within startMillis to endMillis
     * inclusive, placed at nowRuler's offset for the time elapsed since startMillis.
     */
    final void updateNowMarker() {
        long currentTime = System.currentTimeMillis();
        if (currentTime < startMillis || currentTime > endMillis) {
            nowMarker.setVisibility(View.GONE);
        } else {
            long offset = currentTime - startMillis;
            nowMarker.setPosition(nowRuler.timeToOffset(offset));
            nowMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces all stage rows: clears the container and the left headers, then for each non-null
     * stage name adds a ruler spanning startMillis to endMillis plus its left header, so row i and
     * header i describe the same stage. Null names, which the outer join on stages can produce,
     * get no row.
     */
    private void buildStageRulers() {
        if (getActivity() != null) {
            if (stageRulers != null) {
                stageRulers.clear();
            }
            rulerContainer.removeAllViews();
            leftHeaders.removeAllViews();
            stageRulers = new HashMap<String, TimeRulerContentView>();

            for (String stageName : stageNames) {
                if (stageName != null) {
                    TimeRulerContentView stageTimeRuler = new TimeRulerContentView(getActivity());
                    stageTimeRuler.setStartInMillis(startMillis);
                    stageTimeRuler.setEndInMillis(endMillis);
                    stageTimeRuler.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_ruler_content_background));
                    stageTimeRuler.addNightMarkers();

                    rulerContainer.addView(stageTimeRuler);
                    addLeftHeader(stageName);
                    stageRulers.put(stageName, stageTimeRuler);

                }
            }
        }
    }

    /**
     * Queries and lays out performances for every stage row; the HashMap gives no fixed stage
     * order, and each stage's items go only into its own row.
     */
    final void fillStageRulers() {
        if (getActivity() != null) {
            for (String stageName : stageRulers.keySet()) {
                addStageEvents(stageRulers.get(stageName), stageName);
            }
        }
    }

    @Override
    public String getScreenId() {
        return "timeLine-landscape";
    }

    /**
     * @return a cursor with all items needed in this list.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Builds one SELECT over performances joined with artists, stages and, depending on the
     * content type, rsvp_statuses, then appends all WHERE clauses before all ORDER clauses
     * whatever their order in the list. The first WHERE gets the keyword and later ones are joined
     * with and; the first ORDER gets ORDER BY and later ones a comma, so [ORDER stage_id ASC,
     * ORDER start_time ASC, WHERE x] gives " WHERE x ORDER BY stage_id ASC, start_time ASC".
     * Clauses of any other type are skipped.
     */
    @Override
    public void setItems(List<QueryClause> clauses) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT `performances`.*, `artists`.name as artist_name, `stages`.name as stage_name, `stages`.`position` as stage_position, `rsvp_statuses`.icon_url as icon_url");
        sql.append(" FROM `performances` LEFT OUTER JOIN `artists` ON `performances`.`artist_id` = `artists`.`_id`");
        sql.append(" LEFT OUTER JOIN `stages` ON `performances`.`stage_id` = `stages`.`_id`");

        // Join the rsvp statuses on artists or performances, depending on the content type.
        if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `artists`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        } else if (FestivalApp.getContentType().equals(FestivalApp.ContentType.PERFORMANCE)) {
            sql.append(" LEFT OUTER JOIN `rsvp_statuses` ON `performances`.`rsvp_status_id` = `rsvp_statuses`.`_id`");
        }

        if (clauses != null && clauses.size() > 0) {
            StringBuilder whereClause = new StringBuilder();
            StringBuilder orderClause = new StringBuilder();
            String delim = " WHERE";
            String orderDelim = " ORDER BY";
            String andDelim = "";
            String commaDelim = "";
            for (QueryClause clause : clauses) {
                if (clause.getType().equals(ClauseType.WHERE)) {
                    whereClause.append(delim);
                    whereClause.append(andDelim);
                    // A clause with a full value is used as is; otherwise a WHERE becomes
                    // first=second and an ORDER becomes first followed by second.
                    if (clause.getValue() != null) {
                        whereClause.append(" " + clause.getValue());
                    } else {
                        whereClause.append(" " + clause.getFirstValue() + "=" + clause.getSecondValue());
                    }
                    andDelim = " and";
                    delim = "";
                } else if (clause.getType().equals(ClauseType.ORDER)) {
                    orderClause.append(orderDelim);
                    orderClause.append(commaDelim);
                    if (clause.getValue() != null) {
                        orderClause.append(" " + clause.getValue());
                    } else {
                        orderClause.append(" " + clause.getFirstValue() + " " + clause.getSecondValue());
                    }
                    commaDelim = ",";
                    orderDelim = "";
                }
            }

            sql.append(whereClause);
            sql.append(orderClause);
        }

        Log.d(TAG, "generate new cursor, sql query: " + sql.toString());
        // Every caller has read the previous rows by now.
        if (cursor != null) cursor.close();
        cursor = FestivalApp.getDbHelper().getReadableDatabase().rawQuery(sql.toString(), new String[]{});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Disable search.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Sets up the action bar and filter button, inflates the layout, caches its views and wires
     * the scroll listeners. It ends with loadTimeRange so the time span and timeRuler range exist
     * before onViewCreated runs reloadTimetable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(getString(R.string.timetable_title));
        setButtonVisibility(true, false);
        ImageButton filterButton = getMainActivity().getFilterButton();
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new FilterClickListener(this));
        setHasOptionsMenu(true);
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        rootView = inflater.inflate(R.layout.time_table_landscape_fragment, container, false);

        // Init date format
        dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        // UTC makes the weekday derived from date_in_millis independent of the device time zone.
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Setup layouts
        rulerContainer = (LinearLayout) rootView.findViewById(R.id.layout);

        // Setup the time ruler
        timeRuler = (TimeRulerView) rootView.findViewById(R.id.time_ruler);
        nowRuler = (TimeRulerContentView) rootView.findViewById(R.id.time_ruler_now);
        leftHeaderScroll = (ObservableScrollView) rootView.findViewById(R.id.time_ruler_left_header_title_scroll_view);

        applyDayTitleTypeface();

        leftHeaderScroll.setScrollingEnabled(false);
        headerBackground = (ImageView) rootView.findViewById(R.id.time_ruler_left_header_background);

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        scrollViewLeft = (ObservableScrollView) rootView.findViewById(R.id.scroll_view_left);
        horizontalScrollView = (ObservableHorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll_view);
        leftHeaders = (LinearLayout) rootView.findViewById(R.id.left_headers);
        nowMarker = (TimeRulerMarkerView) rootView.findViewById(R.id.time_ruler_now_marker);

        TextView label = (TextView) rootView.findViewById(R.id.marker_label);
        label.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_LANDSCAPE_PLAY_NOW_LABEL));

        // Setup the scroll views so we can sync their scrolling.
        scrollView.setScrollViewListener(scrollListener);
        scrollViewLeft.setScrollViewListener(scrollListener);
        horizontalScrollView.setScrollViewListener(horizontalScrollListener);

        loadTimeRange();
        return rootView;
    }

    /**
     * Both listeners are created during construction of the fragment, so they exist before
     * onCreateView hands them to the scroll views.
     */
    ObservableHorizontalScrollView.HorizontalScrollViewListener horizontalScrollListener = new HorizontalScrollSyncListener(this);
    ObservableScrollView.ScrollViewListener scrollListener = new ScrollSyncListener(this);

    /**
     * A menu item whose lowercased title matches a day header jumps to that day: it scrolls
     * horizontally to the previous day's header offset plus one hour width, or to 0 for the first
     * day, e.g. previous offset 1200 and hour width 100 give 1300, and scrolls the day title
     * column. Unmatched items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = item.getTitle().toString().toLowerCase();

        int hourWidth = getResources().getDimensionPixelSize(R.dimen.time_ruler_hour_width);
        // dayHeaders stays null until the first loadDayHeaders run.
        if (dayHeaders != null) {
            for(int i=0; i<dayHeaders.size(); i++){
                if(dayHeaders.get(i).getDayOfWeek().toLowerCase().equals(title)){
                    int start = 0;
                    if (i != 0) {
                        DayHeader previousDayHeader = dayHeaders.get(i - 1);
                        start = previousDayHeader.getTimeOffset() + hourWidth;
                    }
                    horizontalScrollView.smoothScrollTo(start, 0);
                    scrollToDay(dayHeaders.get(i).getDayOfWeek());
                    item.setChecked(true);
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first full load happens here, once the layout and its views exist.
        if (getActivity() != null) {
            reloadTimetable();
        }
    }

    /**
     * Holds the view for the timetable items.
     */
    class EventItemHolder {
        private TextView titleView;
        private TextView timeView;
        private View rsvpContainer;
        private NetworkImageView imageView;

        /**
         * Looks up the item's subviews once and sets the RSVP label typeface, whether or not the
         * RSVP container is later shown.
         */
        EventItemHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.artist_name);
            this.timeView = (TextView) view.findViewById(R.id.artist_time);
            this.rsvpContainer = view.findViewById(R.id.rsvp_container);
            TextView rsvpLabel = (TextView) view.findViewById(R.id.rsvp_label);
            rsvpLabel.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_RSVP));
            this.imageView = (NetworkImageView) view.findViewById(R.id.image_my_rsvp);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public NetworkImageView getImageView() {
            return imageView;
        }

        public View getRsvpContainer() {return rsvpContainer;}
    }

    /**
     * Day header item that contains the offset and day of the week.
     */
    class DayHeader {

        private String dayOfWeek;
        private int timeOffset;

        /**
         * timeOffset is the header's horizontal pixel position on the ruler and is used directly
         * as a scroll x; dayOfWeek is the lowercased weekday abbreviation.
         */
        DayHeader(int timeOffset, String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
            this.timeOffset = timeOffset;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public int getTimeOffset() {
            return timeOffset;
        }

        @Override
        public String toString()
        {
            return "timeOffset:" + timeOffset + " dayOfWeek:" + dayOfWeek;
        }
    }
}
