/*
 * Shows one performance. onCreateView inflates the layout, applies fonts, locks portrait and hides
 * the filter button. loadPerformance then reads the performance named by the "performance_id"
 * argument, puts its name in the header and its HTML description in a WebView. It also adds one
 * row showing date, stage and start time, read through a raw query joined with stages.
 * PerformanceHeaderResizer, posted to the handler, sizes the header afterwards. The date and time
 * formats must exist before loadPerformance, because addPerformanceView uses them.
 */
package nl.galnolio.android.core.fragments.artists;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class PerformanceDetailsFragment extends BaseFilterFragment implements View.OnClickListener {

    private static final String TAG = PerformanceDetailsFragment.class.getSimpleName();

    /**
     * Set by both getScreenId and loadPerformance from the same query.
     */
    private Performance performance;
    private LinearLayout performanceContainer;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    @Override
    public String getScreenName() {
        return "performance_details";
    }

    @Override
    public String getScreenId() {
        // Catching Exception means a missing arguments bundle, a failed query or a null
        // performance all produce a null screen id.
        String screenId = null;
        try {
            final String id = getArguments().getString("performance_id");
            performance = FestivalApp.getDbHelper().getPerformanceDao().queryForId(id);
            // For a performance named "Opening", the id becomes "performanceDetails-Opening".
            screenId = "performanceDetails-" + performance.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenId;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
    }

    /**
     * Package-private so PerformanceHeaderResizer can change its height.
     */
    TextView nameView;

    private WebView infoWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.performance_details_fragment, container, false);
        nameView = (TextView) v.findViewById(R.id.performance_name);
        nameView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_NAME));

        infoWebView = (WebView) v.findViewById(R.id.performance_info);
        performanceContainer = (LinearLayout) v.findViewById(R.id.performance_container);

        TextView performanceHeader = (TextView) v.findViewById(R.id.performance_header);
        performanceHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_HEADER));
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().getFilterButton().setVisibility(View.GONE);
        setHasOptionsMenu(true);

        // Locale.UK gives English day and month names, for example "Saturday, June 14". The time
        // format uses the default locale, so 21:05 shows as "21.05".
        dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.UK);
        timeFormat = new SimpleDateFormat("HH.mm");

        // Must come after the views and both formats are assigned, since loading writes to all of
        // them.
        loadPerformance(getArguments());
        new Handler().post(new PerformanceHeaderResizer(this));
        return v;
    }

    /**
     * Expects non-null arguments that contain "performance_id".
     */
    private void loadPerformance(Bundle arguments) {
        String id = arguments.getString("performance_id");
        try {
            performance = FestivalApp.getDbHelper().getPerformanceDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (performance != null) {
            nameView.setText(performance.getName());
            // The asset base URL lets relative links and images in the HTML description resolve
            // against the app's bundled assets.
            infoWebView.loadDataWithBaseURL("file:///android_asset/", performance.getDescription(), "text/html", "utf-8", null);
            addPerformanceView(id);
        }
    }

    private void addPerformanceView(String id) {
        // The id is bound as a query parameter instead of being concatenated into the SQL.
        String idQuery = " WHERE `performances`.`_id` = ?";

        SQLiteDatabase db = FestivalApp.getDbHelper().getReadableDatabase();
        // LEFT OUTER JOIN keeps the performance row even when no stage matches, in which case
        // stage_name is null.
        Cursor cursor = db.rawQuery("SELECT `performances`.*, `stages`.`name` as stage_name FROM `performances` " +
                "LEFT OUTER JOIN `stages` ON `performances`.`stage_id` = `stages`.`_id`" + idQuery + " ORDER by `performances`.`start_time` ASC", new String[]{id});
        // Only the first result row is read below.
        cursor.moveToFirst();

        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // Inflated without attaching, so it gets the container's layout params; addView at the end
        // attaches it.
        View item = inflater.inflate(R.layout.performance_list_item, performanceContainer, false);

        TextView date = (TextView) item.findViewById(R.id.details_performance_date);
        // The day comes from date_in_millis, while the time of day comes from start_time; both are
        // read as epoch milliseconds and formatted in the device time zone.
        Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("start_time")));
        Date dayStart = new Date(cursor.getLong(cursor.getColumnIndex("date_in_millis")));

        date.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        date.setText(dateFormat.format(dayStart));

        TextView stage = (TextView) item.findViewById(R.id.details_performance_stage);
        stage.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        stage.setText(cursor.getString(cursor.getColumnIndex("stage_name")));

        TextView startTime = (TextView) item.findViewById(R.id.details_performance_start_time);
        startTime.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        startTime.setText(timeFormat.format(startDate));
        // The cursor is closed once every column has been read, before the row is added.
        cursor.close();

        performanceContainer.addView(item);
    }


}
