/*
 * Sends form parameters, URL-encoded by ApiClient.encodeParams, and parses the reply as JSON.
 * Unlike AuthFormJsonRequest, it adds no Authorization header.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

import static nl.galnolio.android.core.utils.network.ApiClient.encodeParams;

final class FormJsonRequest extends JsonObjectRequest {

  final HashMap formParams;

  FormJsonRequest( final int method, final String url, final JSONObject body, final Response.Listener listener,
                   final Response.ErrorListener errorListener, final HashMap formParams) {
    super(method, url, body, listener, errorListener);
    this.formParams = formParams;
  }

  @Override
  public byte[] getBody() {
    // The body argument given to the constructor is not sent; formParams replace it.
    return encodeParams(this.formParams);
  }

  @Override
  public String getBodyContentType() {
    // Declares the body as UTF-8 form data to match what getBody produces.
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

}
