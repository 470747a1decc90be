package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Delivers the response JSON unchanged to callback; no parsing or checks are done here.
 */
final class PerformanceJsonListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;

    PerformanceJsonListener(ApiCallback callback) {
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
