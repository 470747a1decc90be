/*
 * A bearer-authorized request whose body is the form parameters, URL-encoded by
 * ApiClient.encodeParams, instead of JSON. Headers, including Authorization, come from
 * AuthJsonRequest.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

import static nl.galnolio.android.core.utils.network.ApiClient.encodeParams;

final class AuthFormJsonRequest extends AuthJsonRequest {

  final HashMap formParams;

  AuthFormJsonRequest( final int method, final String url, final JSONObject body, final Response.Listener listener,
                       final Response.ErrorListener errorListener, final HashMap formParams) {
    super(method, url, body, listener, errorListener);
    this.formParams = formParams;
  }

  @Override
  public byte[] getBody() {
    // The JSON body given to the constructor is not sent; only formParams become the request body.
    return encodeParams(this.formParams);
  }

  @Override
  public String getBodyContentType() {
    // Matches the encoding that getBody produces, so the server reads the body as form fields.
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

}
