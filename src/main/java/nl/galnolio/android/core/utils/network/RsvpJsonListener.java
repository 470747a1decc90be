package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the response JSON to callback as is; nothing is parsed here.
 */
final class RsvpJsonListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;

    RsvpJsonListener(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleJson(response);
    }

    public void handleJson(JSONObject jsonObject) {
        callback.onSuccess(jsonObject);
    }
}
