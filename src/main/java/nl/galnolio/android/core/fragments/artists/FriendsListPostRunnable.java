/*
 * Fills the three friend sections of an ArtistDetailsFragment from the "maybe", "like" and "no"
 * keys of the response. Each key is handled the same way. When the key holds a value, its array is
 * parsed into Friend items. A non-empty list gets a new adapter built with 5 as the second
 * argument, plus that section's data-changed listener, and the grid and container are made
 * visible. An empty list hides the section's container. A missing key leaves its section
 * unchanged.
 */
package nl.galnolio.android.core.fragments.artists;

import android.view.View;

import java.util.List;

import nl.galnolio.android.core.db.models.Friend;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendsListPostRunnable implements Runnable {
    final FriendsCallback callback;
    final JSONObject response;

    FriendsListPostRunnable(FriendsCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        List<Friend> items;

        // isNull is true both for an absent key and for a JSON null, and in both cases the "maybe"
        // section keeps its earlier state.
        if (!response.isNull("maybe")) {
            JSONArray array = response.optJSONArray("maybe");
            items = Friend.parseList(array);
            if (items.size() > 0) {
                // Each response replaces the adapter, so the grid shows only the latest list.
                callback.fragment.friendsMaybeAdapter = callback.fragment.buildFriendsAdapter(items, 5);
                callback.fragment.friendsMaybeAdapter.setDataChangedListener(callback.fragment.friendsMaybeListener);
                callback.fragment.friendsMaybeGrid.setAdapter(callback.fragment.friendsMaybeAdapter);
                callback.fragment.friendsMaybeGrid.setVisibility(View.VISIBLE);
                callback.fragment.friendsMaybeContainer.setVisibility(View.VISIBLE);
            } else {
                // Only the container is hidden; the grid's own visibility is left as it was.
                callback.fragment.friendsMaybeContainer.setVisibility(View.GONE);
            }
        }

        // Handled exactly like "maybe", but with the like adapter, listener, grid and container.
        if (!response.isNull("like")) {
            JSONArray array = response.optJSONArray("like");
            items = Friend.parseList(array);
            if (items.size() > 0) {
                // The "like" list goes into friendsLikeAdapter and friendsLikeGrid.
                // LikeFriendsRefresher depends on this exact pair.
                callback.fragment.friendsLikeAdapter = callback.fragment.buildFriendsAdapter(items, 5);
                callback.fragment.friendsLikeAdapter.setDataChangedListener(callback.fragment.friendsLikeListener);
                callback.fragment.friendsLikeGrid.setAdapter(callback.fragment.friendsLikeAdapter);
                callback.fragment.friendsLikeGrid.setVisibility(View.VISIBLE);
                callback.fragment.friendsLikeContainer.setVisibility(View.VISIBLE);
            } else {
                callback.fragment.friendsLikeContainer.setVisibility(View.GONE);
            }
        }

        // Handled the same way again, for the "no" section.
        if (!response.isNull("no")) {
            JSONArray array = response.optJSONArray("no");
            items = Friend.parseList(array);

            if (items.size() > 0) {
                // NoFriendsRefresher redraws friendsNoGrid from this adapter.
                callback.fragment.friendsNoAdapter = callback.fragment.buildFriendsAdapter(items, 5);
                callback.fragment.friendsNoAdapter.setDataChangedListener(callback.fragment.friendsNoListener);
                callback.fragment.friendsNoGrid.setAdapter(callback.fragment.friendsNoAdapter);
                callback.fragment.friendsNoGrid.setVisibility(View.VISIBLE);
                callback.fragment.friendsNoContainer.setVisibility(View.VISIBLE);
            } else {
                callback.fragment.friendsNoContainer.setVisibility(View.GONE);
            }
        }
    }
}
