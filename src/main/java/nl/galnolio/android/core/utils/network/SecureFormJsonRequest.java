package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

import static nl.galnolio.android.core.utils.network.ApiClient.encodeParams;

/**
 * Same behaviour as AuthFormJsonRequest: a URL-encoded form body plus the stored Bearer token. The
 * JSON body argument is not sent.
 */
final class SecureFormJsonRequest extends AuthJsonRequest {

  final HashMap formParams;

  SecureFormJsonRequest( final int method, final String url, final JSONObject body, final Response.Listener listener,
                         final Response.ErrorListener errorListener, final HashMap formParams) {
    super(method, url, body, listener, errorListener);
    this.formParams = formParams;
  }

  @Override
  public byte[] getBody() {
    return encodeParams(this.formParams);
  }

  @Override
  public String getBodyContentType() {
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

}
