package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands the response JSON to callback unchanged; no parsing or validation happens here.
 */
final class ProfileJsonListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;

    ProfileJsonListener(ApiCallback callback) {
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
