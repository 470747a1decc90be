/*
 * Second step of SplashActivity's first-run chain, started by FirstSyncListener once the synced
 * data is written. Both outcomes call fetchPromoScreens, so a failed RSVP fetch never stops
 * startup; only success writes the answers.
 */
package nl.galnolio.android.core;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import nl.galnolio.android.core.utils.network.ApiCallback;

/**
 * Callback of the RSVP fetch on a first run: the user's answers are written back onto the synced
 * rows. Either way the splash goes on to the ad screens.
 */
class MyRsvpListener implements ApiCallback<JSONObject, VolleyError> {
    final SplashActivity activity;

    MyRsvpListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Runs after the first sync has written its rows, since this listener is only created from
        // FirstSyncListener.onSuccess.
        FestivalApp.getDbHelper().parseMyRsvp(response);
        activity.fetchPromoScreens();
    }

    @Override
    public void onFailure(VolleyError error) {
        activity.fetchPromoScreens();
    }
}
