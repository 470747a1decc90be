/*
 * Last network step of SplashActivity's start chain, reached both from a filled database and from
 * the end of the first-run chain. It picks at most one ad screen from the response and hands
 * control back to the activity. The activity then either replaces the splash with the promo
 * fragment or opens MainActivity.
 */
package nl.galnolio.android.core;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import nl.galnolio.android.core.db.models.PromoScreen;
import nl.galnolio.android.core.utils.network.ApiCallback;

/**
 * Callback of the ad screen fetch. The first screen that is published and not deleted goes to the
 * promo splash; without one, or on failure, the main screen opens.
 */
class PromoScreensListener implements ApiCallback<JSONObject, VolleyError> {
    final SplashActivity activity;

    PromoScreensListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        PromoScreen published = null;
        // optJSONArray gives null for a missing key or a non-array value, so such a response opens
        // the main screen.
        JSONArray screens = response.optJSONArray("published_ad_screens");
        if (screens != null) {
            // List order decides the choice: for entries that are unpublished, then published,
            // then published, the second one is shown and the loop stops there.
            for (PromoScreen screen : PromoScreen.parseList(screens)) {
                if (screen.isPublished() && !screen.isDeleted()) {
                    published = screen;
                    break;
                }
            }
        }
        if (published != null) {
            activity.showPromoScreen(published);
        } else {
            activity.startMainActivity();
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        activity.startMainActivity();
    }
}
