package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Forwards the response JSON to callback untouched; no parsing happens in this listener.
 */
final class ArtistJsonListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;

    ArtistJsonListener(ApiCallback callback) {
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
