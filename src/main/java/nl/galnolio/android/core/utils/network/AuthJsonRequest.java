/*
 * A Volley JSON request that adds a bearer Authorization header. The header is built from the
 * token in SettingsStore when getHeaders runs, not when the request object is built.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import nl.galnolio.android.core.utils.SettingsStore;

public class AuthJsonRequest extends JsonObjectRequest {

  public static final String TAG = AuthJsonRequest.class.getSimpleName();


  private HashMap<String, String> extraHeaders = new HashMap<>();

  public AuthJsonRequest( int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
    super(method, url, jsonRequest, listener, errorListener);
  }

  public AuthJsonRequest( String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
    super(url, jsonRequest, listener, errorListener);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = new HashMap<>();
    // Base headers go in first, so extra headers and then Authorization replace any entries with
    // the same name.
    headers.putAll(super.getHeaders());
    if ( extraHeaders.size() > 0 ) headers.putAll(extraHeaders);

    // With no stored token the value sent is "Bearer empty". The token's own expiry is not checked
    // here, so an expired token is still sent, and renewal depends on the error listeners that
    // react to unauthorized errors.
    headers.put("Authorization", ("Bearer "+(SettingsStore.getStoredToken() != null ? SettingsStore.getStoredToken().getAccessToken() : "empty")));
    return headers;
  }

}
