/*
 * Shows the rows of the `info` table, ordered by their `position` column, in a list that can be
 * refreshed by pulling it down. onCreateView finds the list and calls loadList to query the table
 * and attach an adapter. onViewCreated wraps the same view in a pull-to-refresh layout whose
 * listener is this fragment. A pull runs onRefreshStarted, which asks the main activity to fetch
 * data and reloads the list only on success while the view still exists. While the refresh header
 * shows, the activity's title view is hidden; it comes back 300 ms after the header hides.
 */
package nl.galnolio.android.core.fragments.festifalInfo;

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
import nl.galnolio.android.core.adapters.InfoListAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.TypefaceHelper;
import nl.galnolio.android.core.utils.network.NetworkStateListener;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FestivalInfoFragment extends BaseFilterFragment implements OnRefreshListener {
    public static final String TAG = FestivalInfoFragment.class.getSimpleName();
    private final String screenName = "festival_info";
    private ListView listView;
    private InfoListAdapter adapter;
    /**
     * Replaced by every loadList call; the adapter built in loadList reads its rows from this
     * cursor.
     */
    private Cursor cursor;

    /**
     * Queries the whole `info` table ordered by position and builds a fresh InfoListAdapter on the
     * result. listView must already be set, so this cannot run before onCreateView has looked it
     * up.
     */
    final void loadList() {
        cursor =
            FestivalApp.getDbHelper().getReadableDatabase().rawQuery("SELECT `info`.* FROM `info` ORDER BY position ASC",
                    new String[0]);
        // With zero rows no adapter is built, so the list keeps its previous adapter: a refresh
        // that finds an empty table still shows the earlier rows, and a first load shows nothing.
        if (this.getCursor().getCount() > 0) {
            adapter = new InfoListAdapter(this.getActivity(), this.getCursor());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns the cursor from the most recent loadList call, or null before the first load.
     */
    private Cursor getCursor() {
        return cursor;
    }

    @Override
    public String getScreenName() {
        // Returns "festival_info", which differs from the "festivalInfo" returned by getScreenId.
        return screenName;
    }

    @Override
    public String getScreenId() {
        return "festivalInfo";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Of the four items touched here, only the info action is shown. Each id must exist in the
        // menu the superclass inflates, since Menu.findItem returns null for an unknown id and the
        // setVisible call would then throw.
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news list layout; it must hold a ListView with id list_view.
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);

        setButtonVisibility(true, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        setActionBarTitle(getString(R.string.festival_info_title));
        setHasOptionsMenu(true);

        // No filter applies to this screen, so the shared filter button in the main activity is
        // hidden.
        getMainActivity().getFilterButton().setVisibility(View.GONE);
        // This must follow the listView lookup above, because loadList sets the adapter on that
        // list.
        loadList();
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return view;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The refresh is only ever started through pullLayout, so pullLayout is set by the time
        // either callback runs.
        getMainActivity().fetchData(new NetworkStateListener() {

            @Override
            public void onLoadingError() {
                // This callback ends the refresh and shows the no-connection dialog. The list is
                // reloaded only from onLoadingComplete below.
                Log.d(TAG, "onLoadingError");
                // The spinner is stopped before the view check, so it ends even when the
                // fragment's view is already gone.
                pullLayout.setRefreshComplete();
                if (getView() != null) {
                    getMainActivity().showNoConnectionDialog();
                }
            }

            @Override
            public void onLoadingComplete() {
                Log.d(TAG, "onLoadingComplete");
                pullLayout.setRefreshComplete();
                // A null view means the fragment has lost its UI since the pull; reloading would
                // then set an adapter on a list no longer on screen.
                if (getView() != null) {
                    loadList();
                }

            }
        });
    }

    /**
     * Created in onViewCreated and read by the refresh callbacks to end the refresh animation.
     */
    PullToRefreshLayout pullLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast needs the root of news_list_fragment to be a ViewGroup, because the pull layout
        // is inserted into it.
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
                            // The title view is hidden so the refresh header can take its place in
                            // the action bar; the header's text typeface is set again each time
                            // the header appears.
                            getMainActivity().getTitleView().setVisibility(View.GONE);
                            TextView pullToRefreshText = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);
                            pullToRefreshText.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                                TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));
                            return super.showHeaderView();
                        }

                        @Override
                        public boolean hideHeaderView() {
                            // The Handler is created on the thread calling hideHeaderView and
                            // posts the restore 300 ms later; by then the fragment may be
                            // detached, hence the null checks before touching the title view.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (getMainActivity() != null && getMainActivity().getTitleView() != null) {
                                        getMainActivity().getTitleView().setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 300);
                            // Returns straight away, so the header starts hiding before the title
                            // view comes back.
                            return super.hideHeaderView();
                        }
                    }).build()).setup(pullLayout);

    }
}
