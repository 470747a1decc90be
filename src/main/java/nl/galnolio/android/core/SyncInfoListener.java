/*
 * Bridges an ApiCallback to a NetworkStateListener. Each request outcome maps to one listener
 * call: completion only after the payload is stored, or an error with the database untouched.
 */
package nl.galnolio.android.core;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.NetworkStateListener;

/**
 * Callback of the sync started by fetchData. The payload is written to the database before the
 * caller's listener hears onLoadingComplete; a failure reaches it as onLoadingError.
 */
class SyncInfoListener implements ApiCallback<JSONObject, VolleyError> {
    final MainActivity activity;
    final NetworkStateListener listener;

    SyncInfoListener(MainActivity activity, NetworkStateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // parseData runs on this thread, so the data is written when it returns.
        FestivalApp.getDbHelper().parseData(response, null);
        // Called after parseData returns, so a listener that queries the database sees the new
        // rows.
        listener.onLoadingComplete();
    }

    @Override
    public void onFailure(VolleyError error) {
        // Nothing is parsed on failure, so the database keeps its previous contents.
        listener.onLoadingError();
    }
}
