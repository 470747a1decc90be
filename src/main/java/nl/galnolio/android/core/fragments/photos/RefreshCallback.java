/*
 * Handles the reply to a pull-to-refresh fetch started by PhotoGalleryFragment.onRefreshStarted.
 * On success it fills the fragment's fresh item list, hands that list to the pager and the grid
 * adapter, and advances the page. On failure it only records the error. Either way it stops the
 * refresh indicator.
 */
package nl.galnolio.android.core.fragments.photos;

import android.util.Log;

import com.android.volley.VolleyError;

import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.GalleryItem;
import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class RefreshCallback implements ApiCallback<JSONObject, VolleyError> {
    final PhotoGalleryFragment fragment;

    RefreshCallback(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(VolleyError err) {
        // The error goes to sendEventNoop rather than logVolleyError, and the loading flag is left
        // as it was.
        FestivalApp.sendEventNoop(PhotoGalleryFragment.TAG, err.toString() + " getPhotoStream");
        fragment.pullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void onSuccess(JSONObject response) {
        // There is no activity check here, unlike the gallery's own onSuccess.
        List<GalleryItem> responseList = GalleryItem.parseList(response);
        Log.d(PhotoGalleryFragment.TAG, "onSuccess. responseList.size:" + responseList.size());

        // Unlike the gallery's own handler, this does not read "count", so totalCount stays 0 after
        // reset and the detail header falls back to total.
        if (responseList.size() > 0) {
            // fragment.items is the fresh list made in onRefreshStarted.
            fragment.items.addAll(responseList);

            fragment.getPagerFragment().setItems(fragment.items);
            fragment.adapter.setItems(fragment.items);
            fragment.loading = false;
            fragment.adapter.notifyDataSetChanged();
        }

        fragment.pullToRefreshLayout.setRefreshComplete();
        // Advances even when nothing came back, so page 1 becomes 2.
        fragment.setPage(fragment.getPage() + 1);
    }
}
