package nl.galnolio.android.core.fragments.news;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.NewsListAdapter;
import nl.galnolio.android.core.fragments.BaseFilterFragment;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Shows all news, newest first, and reloads the list after a pull-to-refresh fetch.
 */
public class NewsListFragment extends BaseFilterFragment implements OnRefreshListener {
    public static final String TAG = NewsListFragment.class.getSimpleName();

    private final String trackingName = "news";
    private ListView listView;
    private android.database.Cursor cursor;
    private NewsListAdapter adapter;
    /**
     * Package-visible because NewsRefreshCallback ends the refresh animation through it.
     */
    PullToRefreshLayout refreshLayout;

    /**
     * Builds the list with all the news articles.
     */
    final void loadNews() {
        // We don't need to filter anything
        cursor = FestivalApp.getDbHelper()
                .getReadableDatabase()
                .rawQuery("SELECT `news`.* FROM `news` " +
                        "ORDER BY `publication_date` DESC", new String[]{});
        // Create your table adapter and set it
        if (getCursor().getCount() > 0) {
            adapter = new NewsListAdapter(getActivity(), getCursor());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Only returns the cursor loaded by loadNews, and adds no filtering.
     */
    private android.database.Cursor getCursor() {
        return cursor;
    }

    @Override
    public String getScreenName() {
        return trackingName;
    }

    @Override
    public String getScreenId() {
        return trackingName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_fragment, container,
                false);
        setButtonVisibility(true, false);
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = (ListView) view.findViewById(R.id.list_view);

        setActionBarTitle(getString(R.string.news_title));
        getMainActivity().getFilterButton().setVisibility(View.GONE);

        setHasOptionsMenu(true);
        // Must run after listView is assigned, because loadNews sets the adapter on it.
        loadNews();

        return view;
    }

    @Override
    public void onRefreshStarted(View view) {
        // NewsRefreshCallback ends the refresh and then either reloads the list or shows a
        // no-connection dialog.
        getMainActivity().fetchData(new NewsRefreshCallback(this));
    }

    /**
     * The pull-to-refresh layout is inserted into the fragment's root view, which therefore must
     * be a ViewGroup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create a PullToRefreshLayout manually
        ViewGroup viewGroup = (ViewGroup) view;
        refreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // We can now setup the PullToRefreshLayout

        ActionBarPullToRefresh.from(getActivity())
                // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
                .insertLayoutInto(viewGroup)
                        // Here we mark just the ListView and it's Empty View as pullable
                .theseChildrenArePullable(R.id.list_view, android.R.id.empty)
                .listener(this)
                .options(Options.create()
                        .headerLayout(R.layout.header_for_pull_to_refresh)
                        .headerTransformer(new PullHeaderTransformer(this))
                        .build())
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(refreshLayout);


    }

}
