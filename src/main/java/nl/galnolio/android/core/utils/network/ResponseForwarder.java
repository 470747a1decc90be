package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the parsed JSON response unchanged to the callback's onSuccess.
 */
final class ResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  ResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
