package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands the JSON response object unchanged to the callback as its success result.
 */
final class JsonResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  JsonResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
