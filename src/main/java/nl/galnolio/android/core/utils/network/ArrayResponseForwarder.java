package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands the JSON response, unchanged, to the callback's onSuccess.
 */
final class ArrayResponseForwarder implements Response.Listener<JSONObject> {

  final ApiCallback callback;

  ArrayResponseForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(response);
  }

}
