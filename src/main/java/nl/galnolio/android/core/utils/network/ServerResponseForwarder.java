package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands the server's JSON response unchanged to the callback's onSuccess.
 */
final class ServerResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  ServerResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
