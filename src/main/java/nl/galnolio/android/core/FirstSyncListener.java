/*
 * Drives the first-run step of SplashActivity's start chain. On success it writes the payload,
 * marks the store as filled and moves on to fetchMyRsvps. On failure it skips the RSVP fetch and
 * goes straight to fetchPromoScreens.
 */
package nl.galnolio.android.core;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;

/**
 * Callback of the first-run sync. A written payload clears the empty flag and the user's RSVPs
 * are fetched next; after a failure the flag stays set, so the next start syncs again.
 */
class FirstSyncListener implements ApiCallback<JSONObject, VolleyError> {
    final SplashActivity activity;

    FirstSyncListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // parseData runs on this thread, so the data is written when it returns.
        FestivalApp.getDbHelper().parseData(response, null);
        // Cleared only after the write, so a later start no longer takes the branch in showSplash
        // that wipes the database and syncs from 0.
        SettingsStore.setEmpty(false);
        activity.fetchMyRsvps();
    }

    @Override
    public void onFailure(VolleyError error) {
        activity.fetchPromoScreens();
    }
}
