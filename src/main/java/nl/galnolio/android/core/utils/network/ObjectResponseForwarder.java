package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Forwards the JSON response object unchanged to onSuccess on the callback.
 */
final class ObjectResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  ObjectResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
