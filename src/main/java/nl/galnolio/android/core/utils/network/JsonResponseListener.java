/*
 * Volley listener that casts each response to JSONObject and passes it to the caller's onSuccess;
 * any other response type throws ClassCastException.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

final class JsonResponseListener implements Response.Listener {

	final ApiCallback listener;

	JsonResponseListener(ApiCallback listener) {
		this.listener = listener;
	}

	public void deliverResponse(JSONObject response) {
		listener.onSuccess(response);
	}

	@Override
	public void onResponse(Object responseObject) {
		deliverResponse((JSONObject) responseObject);
	}
}
