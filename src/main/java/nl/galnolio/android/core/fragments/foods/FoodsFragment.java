/*
 * Lists the `places` rows whose place_type is 'food_court', ordered by position, with pull-down
 * refresh. onCreateView looks up the list and calls loadList, which queries the table and attaches
 * a FoodListAdapter. onViewCreated inserts a pull-to-refresh layout into the fragment's view and
 * makes this fragment its listener. Pulling runs onRefreshStarted, which asks the main activity to
 * fetch data and reloads the list once loading succeeds, if the view still exists. The header
 * transformer hides the activity's title view while the header is shown and restores it 300 ms
 * after it hides.
 */
package nl.galnolio.android.core.fragments.foods;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.FoodListAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.TypefaceHelper;
import nl.galnolio.android.core.utils.network.NetworkStateListener;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FoodsFragment extends BaseFilterFragment implements OnRefreshListener {

    public static final String TAG = FoodsFragment.class.getSimpleName();
    private final String screenName = "foods_and_drinks";
    private ListView listView;
    private FoodListAdapter adapter;
    /**
     * Holds the result of the latest loadList; the current FoodListAdapter reads from it.
     */
    private Cursor cursor;

    /**
     * Builds a new FoodListAdapter from the food court rows each time it runs. It depends on
     * listView, which onCreateView sets just before the first call.
     */
    final void loadList() {
        String selectStatement =
            "SELECT `places`.* FROM `places` where place_type='food_court'  ORDER BY position ASC";
        cursor = FestivalApp.getDbHelper().getReadableDatabase().rawQuery(selectStatement, new String[0]);
        // An empty result leaves the list's adapter unchanged: after a refresh that returns no
        // food courts, the old rows remain visible.
        if (this.getCursor().getCount() > 0) {
            adapter = new FoodListAdapter(this.getActivity(), this.getCursor());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns the cursor from the latest loadList call, or null before the first load.
     */
    private Cursor getCursor() {
        return cursor;
    }

    @Override
    public String getScreenName() {
        // Returns "foods_and_drinks"; getScreenId returns the different string "foodsAndDrinks".
        return screenName;
    }

    @Override
    public String getScreenId() {
        return "foodsAndDrinks";

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the info action stays visible here. The superclass must inflate a menu containing
        // all four ids, since a missing id makes findItem return null and setVisible throw.
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the news list layout, so the ListView is found under the id list_view.
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);

        setButtonVisibility(true, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        setActionBarTitle(getString(R.string.food_drinks));
        setHasOptionsMenu(true);

        // The main activity's filter button is hidden because this list has no filter.
        getMainActivity().getFilterButton().setVisibility(View.GONE);
        // This must follow the listView lookup above, because loadList sets the adapter on that
        // list.
        loadList();
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return view;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Both callbacks use pullLayout, which exists because a refresh can only start from the
        // layout built in onViewCreated.
        getMainActivity().fetchData(new NetworkStateListener() {

            @Override
            public void onLoadingError() {
                // This path ends the refresh and shows the no-connection dialog. Only onLoadingComplete
                // below reloads the list.
                Log.d(TAG, "onLoadingError");
                // Ending the refresh comes first, so the spinner stops even if the fragment no
                // longer has a view.
                pullLayout.setRefreshComplete();
                if (getView() != null) {
                    getMainActivity().showNoConnectionDialog();
                }
            }

            @Override
            public void onLoadingComplete() {
                Log.d(TAG, "onLoadingComplete");
                pullLayout.setRefreshComplete();
                // When the fragment's view is gone the list is not reloaded, so no adapter is set
                // on a detached list.
                if (getView() != null) {
                    loadList();
                }

            }
        });
    }

    /**
     * Set in onViewCreated; the fetch callbacks call setRefreshComplete on it.
     */
    PullToRefreshLayout pullLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's root must be a ViewGroup for the pull layout to be inserted into it.
        ViewGroup viewGroup = (ViewGroup) view;

        pullLayout = new PullToRefreshLayout(viewGroup.getContext());

        // Mandatory entry to init the PullToRefreshLayout after the View has been
        // created

        ActionBarPullToRefresh
            .from(getActivity())
            // Lets us to add the PullToRefreshLayout to the ViewGroup that already exists in the XML.
            .insertLayoutInto(viewGroup)
                // Defines what views are pullable
            .theseChildrenArePullable(R.id.list_view, android.R.id.empty)
            // Delegates events to us
            .listener(this)
            .options(
                Options.create().headerLayout(R.layout.header_for_pull_to_refresh)
                    .headerTransformer(new AbcDefaultHeaderTransformer() {
                        @Override
                        public boolean showHeaderView() {
                            // The title view is hidden while the refresh header covers the action
                            // bar; the header text gets its typeface on every show.
                            getMainActivity().getTitleView().setVisibility(View.GONE);
                            TextView pullToRefreshText = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);
                            pullToRefreshText.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                                TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));
                            return super.showHeaderView();
                        }

                        @Override
                        public boolean hideHeaderView() {
                            // The restore runs 300 ms later on a Handler tied to the calling
                            // thread; the fragment may have lost its activity by then, which the
                            // null checks guard against.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (getMainActivity() != null && getMainActivity().getTitleView() != null) {
                                        getMainActivity().getTitleView().setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 300);
                            // The header begins hiding at once, before the delayed restore brings
                            // the title view back.
                            return super.hideHeaderView();
                        }
                    }).build()).setup(pullLayout);

    }
}
