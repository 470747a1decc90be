/*
 * Sends a request whose body comes from the form map through ApiClient.encodeParams rather than
 * from the JSON object, and marks that body as URL-encoded UTF-8; everything else is inherited
 * from AuthJsonRequest.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

final class FormBodyRequest extends AuthJsonRequest {
    final HashMap formBody;

    FormBodyRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener,
                           Response.ErrorListener errorListener, HashMap formBody) {
        super(method, url, jsonRequest, listener, errorListener);
        this.formBody = formBody;
    }

    @Override
    public byte[] getBody() {
        return ApiClient.encodeParams(this.formBody);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
