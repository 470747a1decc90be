/*
 * Passes a JSON reply unchanged to the wrapped callback's onSuccess, so the caller gets the raw
 * JSONObject; errors go through a separate listener.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

final class ApiResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  ApiResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
