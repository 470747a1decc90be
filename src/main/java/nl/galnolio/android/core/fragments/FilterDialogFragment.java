/*
 * Full-screen dialog that lists every filter allowed on one screen, each with a checked state the
 * user can toggle. onCreateView inflates the layout and locks orientation to the current one.
 * onViewCreated then loads the screen's rows joined with filter details into filters and binds
 * them to a FilterListAdapter. Back, Escape and the custom menu button all run slideOutAndDismiss,
 * which first writes the checked states to the database and then, when the slide-out animation
 * ends, dismisses and notifies the listener. The clear button only unchecks rows in memory;
 * nothing is saved until the dialog slides out.
 */
package nl.galnolio.android.core.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.FilterListAdapter;
import nl.galnolio.android.core.db.models.Filter;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * Dialog for selecting the filters of a screen.
 */
public class FilterDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    public static final String TAG = FilterDialogFragment.class.getSimpleName();
    protected Button clearButton;
    protected ListView listView;
    /**
     * The adapter is given this same list, so loadFilters refills it in place and changes show
     * once notifyDataSetChanged is called.
     */
    public List<FilterAllowed> filters = new ArrayList<FilterAllowed>();
    public FilterListAdapter adapter;
    private View rootView;
    private RelativeLayout actionBarLayout;
    private TextView titleView;
    private Button customMenuButton;
    private String screenId;
    private String screenTitle;
    /**
     * Not put in the arguments bundle, so only this instance holds it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Screen id and title travel in the arguments and are read back in onCreateView; the listener
     * is set directly on the instance.
     */
    public static FilterDialogFragment newInstance(String screenId, String screenTitle, DialogInterface.OnDismissListener dismissListener) {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("screen_id", screenId);
        args.putString("screen_title", screenTitle);
        filterDialogFragment.setArguments(args);
        filterDialogFragment.setDismissListener(dismissListener);
        return filterDialogFragment;
    }

    /**
     * Passes the current dialog to the listener; does nothing when no listener was set.
     */
    final void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void slideOutAndDismiss() {
        // Saving happens before the animation starts, so the dismiss listener already sees the
        // stored state.
        persistFilters();
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        slideDown.setAnimationListener(new DismissAnimationListener());
        rootView.startAnimation(slideDown);
    }

    /**
     * Builds one FilterAllowed per row, each with its Filter attached. Its id is remote_id
     * followed by filter_id; for example, remote "12" and filter "3" give "123". Only a stored
     * checked value of exactly 1 counts as checked.
     */
    protected List<FilterAllowed> parseFilters(String screenId, Cursor cursor) {
        List<FilterAllowed> filters = new ArrayList<FilterAllowed>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String filterId = cursor.getString(cursor.getColumnIndex("filter_id"));
            int position = cursor.getInt(cursor.getColumnIndex("position"));
            Filter filter = new Filter(
                    filterId,
                    cursor.getString(cursor.getColumnIndex("filter_name")),
                    cursor.getString(cursor.getColumnIndex("icon_url")),
                    cursor.getString(cursor.getColumnIndex("unselected_icon_url")),
                    cursor.getString(cursor.getColumnIndex("subtype")),
                    cursor.getString(cursor.getColumnIndex("subtype_id")),
                    cursor.getInt(cursor.getColumnIndex("position")));

            String remoteId = cursor.getString(cursor.getColumnIndex("remote_id"));
            FilterAllowed f = new FilterAllowed(
                    remoteId.concat(filterId),
                    remoteId,
                    screenId,
                    filterId, position);

            f.setFilter(filter);
            f.setChecked(cursor.getInt(cursor.getColumnIndex("checked")) == 1);
            filters.add(f);
        }
        return filters;
    }

    /**
     * All writes run in one batch task. For each in-memory row it loads the stored row with the
     * same remote_id and filter_id, copies over only the checked flag and writes it back. Any
     * exception is printed and swallowed, so the dialog still dismisses.
     */
    protected void persistFilters() {
        try {
            FestivalApp.getDbHelper().getFilterAllowedDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws SQLException {
                    for (FilterAllowed filter : filters) {
                        FilterAllowed old;
                        old = FestivalApp.getDbHelper().getFilterAllowedDao().queryBuilder()
                                .where()
                                .eq("remote_id", filter.getRemoteId())
                                .and()
                                .eq("filter_id", filter.getFilterId())
                                .queryForFirst();
                        old.setChecked(filter.isChecked());
                        FestivalApp.getDbHelper().getFilterAllowedDao().createOrUpdate(old);

                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Unlike the base fragment's query, this selects every allowed row for the screen, checked or
     * not, ordered by the filter's position.
     */
    protected void loadFilters(String screenId) {
        String screenWhere = " WHERE `filters_allowed`.`screen_id` = ?";
        String rawQuery = "SELECT `filters_allowed`.* , `filters`.subtype, `filters`.subtype_id as subtype_id, `filters`.icon_url as icon_url, `filters`.unselected_icon_url as unselected_icon_url, `filters`.name as filter_name FROM `filters_allowed` LEFT OUTER JOIN `filters` ON `filters_allowed`.`filter_id` = `filters`.`_id`"
                + screenWhere
                + " ORDER by `filters`.`position` ASC";
        Cursor c = FestivalApp.getDbHelper().getReadableDatabase()
                .rawQuery(rawQuery, new String[]{String.valueOf(screenId)});
        filters.clear();
        filters.addAll(parseFilters(screenId, c));
        // Every value has been copied into FilterAllowed objects, so the cursor can be closed
        // right away.
        c.close();
        adapter = new FilterListAdapter(getActivity(), R.layout.filter_item, filters);
        listView.setAdapter(adapter);
        // Clearing unchecks every row and only refreshes the list; the change reaches the database
        // when the dialog slides out.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (FilterAllowed filter : filters) {
                    filter.setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        slideOutAndDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent theme, so the layout draws its own action bar and the slide
        // animations cover the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sensor variants lock the current orientation while still allowing its 180-degree
        // flip.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        screenId = getArguments().getString("screen_id");
        screenTitle = getArguments().getString("screen_title");
        rootView = inflater.inflate(R.layout.filter_fragment, container, false);
        titleView = (TextView) rootView.findViewById(R.id.action_bar_title);
        titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ACTION_BAR_TITLE));
        titleView.setText(screenTitle);
        customMenuButton = (Button) rootView.findViewById(R.id.custom_menu_item);
        customMenuButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.CUSTOM_MENU_ITEM));
        customMenuButton.setOnClickListener(this);

        actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.action_bar);
        TypedValue tv = new TypedValue();
        // Sizes the inner bar to the theme's actionBarSize; if the attribute does not resolve, the
        // layout's own height stays.
        if (getMainActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarLayout.getLayoutParams();
            params.height = actionBarHeight;
            actionBarLayout.setLayoutParams(params);
        }
        TextView tip = (TextView) rootView.findViewById(R.id.text_top);
        tip.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_TAP_HINT));

        clearButton = (Button) rootView.findViewById(R.id.clear_all_button);
        clearButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_CLEAR_BUTTON));
        listView = (ListView) rootView.findViewById(R.id.list_view);
        rootView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));

        // Routing keys here sends Back through onKey, so it saves and animates instead of
        // cancelling the dialog at once.
        getDialog().setOnKeyListener(this);
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down is handled; Back and Escape are consumed there, and everything else,
        // including key-up, returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    slideOutAndDismiss();
                    return true;
                case KeyEvent.KEYCODE_ESCAPE:
                    slideOutAndDismiss();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFilters(screenId);
    }

    private class DismissAnimationListener extends SimpleAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Dismisses before notifying, so the listener runs after the dialog has been removed.
            dismiss();
            notifyDismiss();
        }
    }

    /**
     * Empty start and repeat callbacks, so subclasses only need to implement onAnimationEnd.
     */
    private abstract class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
}
