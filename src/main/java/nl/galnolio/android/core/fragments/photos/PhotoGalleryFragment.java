/*
 * Shows the photo stream as a grid that fetches the next page as the user scrolls near the end,
 * and that can be pulled down to start over. Each fetch sends the current page, a page size of 12
 * and a last-update time. onSuccess appends the parsed items to one list, which the grid adapter
 * and the pager fragment both hold, then moves to the next page. The loading flag keeps the scroll
 * listener from sending a second request while one is pending. A pull-to-refresh resets paging and
 * swaps in a new list, and RefreshCallback handles that reply.
 */
package nl.galnolio.android.core.fragments.photos;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.volley.VolleyError;

import java.util.LinkedList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.GalleryAdapter;
import nl.galnolio.android.core.db.models.GalleryItem;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PhotoGalleryFragment extends BaseShareFragment implements ApiCallback<JSONObject, VolleyError>, OnRefreshListener {
    static final String TAG = PhotoGalleryFragment.class.getSimpleName();

    GalleryAdapter adapter;
    /**
     * One list shared by the grid adapter and the pager. It is null until the first view is made
     * and again after reset, so a list that survives view recreation is shown again without a new
     * fetch.
     */
    List<GalleryItem> items;

    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Set while a page request is pending and cleared by a failure or by a reply with items. A
     * reply with no items leaves it set, so scrolling then asks for no further pages.
     */
    boolean loading;

    private GridView gridView;
    
    /**
     * Sent with each fetch and set to 1 by reset; it advances after every reply that arrives while
     * an activity is attached, empty or not.
     */
    private int page;
    private int pageSize;
    private int totalCount;
    /**
     * Set to the current time by reset and sent unchanged with every page fetch until the next
     * reset.
     */
    private long lastUpdate;

    @Override
    public void onFailure(VolleyError err) {
        // The page is not advanced on failure, so clearing loading lets the next scroll retry the
        // same page.
        FestivalApp.logVolleyError(TAG, err, "getPhotoStream");
        loading = false;
    }

    @Override
    public void onSuccess(final JSONObject response) {
        // With no activity the reply is dropped and the page stays where it was.
        if (getActivity() != null) {
            List<GalleryItem> responseList = GalleryItem.parseList(response);
            Log.d(TAG, "onSuccess. responseList.size:" + responseList.size());

            if (responseList.size() > 0) {
                items.addAll(responseList);
                // The server's count is taken only from a reply with items; GalleryDetailFragment
                // shows it as the total in its header.
                setTotalCount(response.optInt("count"));

                getPagerFragment().setItems(items);
                adapter.setItems(items);
                loading = false;
                adapter.notifyDataSetChanged();
            }

            // Advances even on an empty reply, so page 5 with no items moves on to 6.
            setPage(getPage() + 1);
        }
    }

    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * With 0, a load starts only once the last item is visible.
         */
        private int loadThreshold = 0;
        private boolean skipWhenEmpty = false;

        /**
         * Exactly one value sets skipWhenEmpty; none or several leave it false.
         */
        public EndlessScrollListener(boolean... skipWhenEmpty){
            if(skipWhenEmpty.length == 1){
                this.skipWhenEmpty = skipWhenEmpty[0];
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(!loading) {
                // With 8 as the first visible item, 12 visible and 20 in total: 8 + 12 = 20, which
                // is >= 20 - 0, so a load starts.
                boolean shouldLoad = firstVisibleItem + visibleItemCount >= (totalItemCount - loadThreshold);

                // With skipWhenEmpty set, an empty grid never triggers a load; the first page
                // comes from onCreateView.
                if (skipWhenEmpty && totalItemCount == 0) {
                    shouldLoad = false;
                }

                if (shouldLoad) {
                    Log.d(TAG, "Should load more.");
                    // Set before the request, so scroll events while it is pending are ignored.
                    loading = true;

                    loadMore();
                }
            }
        }
    }

    /**
     * Boxed form of the constructor's varargs: a single argument is unwrapped and forwarded, and
     * any other count gets the no-argument constructor.
     */
    public AbsListView.OnScrollListener createScrollListener(Boolean... skipWhenEmpty){
        if(skipWhenEmpty.length == 1) {
            return new EndlessScrollListener(skipWhenEmpty[0]);
        }else{
            return new EndlessScrollListener();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public String getScreenName() {
        return "photos";
    }

    /**
     * Clearing the list before dropping it also empties the list that the adapter and pager still
     * hold. Callers must assign a new list before any reply arrives, as onRefreshStarted does.
     * Paging restarts at 1, the total is cleared and lastUpdate becomes now.
     */
    public void reset(){
        if(items != null) {
            items.clear();
            items = null;
        }
        setPage(1);
        setTotalCount(0);
        setLastUpdate(System.currentTimeMillis());
    }

    public void showNoConnectionDialog(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.no_connection_title)
                .setMessage(R.string.login_alert_msg)
                .setCancelable(false)
                .setNegativeButton(R.string.login_alert_ok, null);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gallery_fragment, null);

        // Twelve items per request.
        setPageSize(12);

        // True only while the first fetch below runs, so scroll events during it do not request
        // another page; kept items can page on at once.
        loading = items == null;

        boolean loadImages = false;

        // A new list, and so a first fetch, is made only when there is no list yet; a kept list is
        // shown as it is.
        if(items == null) {
            items = new LinkedList<>();
            loadImages = true;
        }

        adapter = new GalleryAdapter(getActivity());
        adapter.setItems(items);

        gridView = (GridView)view.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        // true makes the listener ignore an empty grid, so the fetch below is the only request for
        // the first page.
        gridView.setOnScrollListener(createScrollListener(true));
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));

        setButtonsVisible(true, false);
        setHasOptionsMenu(true);
        setActionBarTitle(getString(R.string.photo_gallery));
        getActionBar().show();

        // Either load the more or let the user refresh the list

        if(loadImages) {
            // With a kept list no request is sent here, and more pages come only from scrolling or
            // the pager.
            ApiClient.fetchPhotostream(this, getPage(), getPageSize(), getLastUpdate());
        }

        return view;
    }

    @Override
    public void onRefreshStarted(View view) {

        // Without a network connection, the list and paging stay as they were and the refresh
        // indicator is stopped at once.
        if(ApiClient.isNetworkAvailable()) {
            reset();

            // A fresh list for RefreshCallback to fill; the adapter and pager keep the cleared old
            // list until that reply hands them this one.
            items = new LinkedList<>();

            // After reset the page is 1 here, and the reply goes to RefreshCallback rather than
            // this fragment's onSuccess.
            ApiClient.fetchPhotostream(new RefreshCallback(this), getPage(), getPageSize(), getLastUpdate());
        }else{
            showNoConnectionDialog();
            pullToRefreshLayout.setRefreshComplete();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup viewGroup = (ViewGroup) view;

        pullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // The grid and the empty view are pullable; the custom transformer hides the activity
        // title view while the header shows.
        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto(viewGroup)
                .theseChildrenArePullable(R.id.grid_view, android.R.id.empty)
                .listener(this)
                .options(Options.create()
                        .headerLayout(R.layout.header_for_pull_to_refresh)
                        .headerTransformer(new PullHeaderTransformer(this))
                        .build()
                )
                .setup(pullToRefreshLayout);
    }

    /**
     * Fetches the current page, which onSuccess then advances. The pager also calls this when
     * its last page is reached.
     */
    public void loadMore(){
        ApiClient.fetchPhotostream(this, getPage(), getPageSize(), getLastUpdate());
    }
}
