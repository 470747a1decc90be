package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends formParams as a URL-encoded body. getBody is overridden, so the jsonRequest passed to the
 * constructor is never sent.
 */
final class FormEncodedRequest extends AuthJsonRequest {
	final HashMap formParams;

	FormEncodedRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener, HashMap formParams) {
		super(method, url, jsonRequest, listener, errorListener);
		this.formParams = formParams;
	}

	/**
	 * Returns the raw POST or PUT body to be sent.
	 * @return the body
	 */
	@Override
	public byte[] getBody() {
		// The body is re-encoded on every call, so changes to formParams before sending are
		// included.
		return ApiClient.encodeParams(formParams);
	}

	/**
	 * Returns the content type of the POST or PUT body.
	 * @return the content type
	 */
	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}
