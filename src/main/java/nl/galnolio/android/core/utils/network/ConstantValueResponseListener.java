/*
 * Ignores the JSON reply and reports success with the fixed string given at construction, so the
 * callback gets that preset value whatever the server returned.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;

import org.json.JSONObject;

final class ConstantValueResponseListener implements Response.Listener<JSONObject> {

  final ApiCallback callback;
  final String value;

  ConstantValueResponseListener( ApiCallback callback, String value ) {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void onResponse( final JSONObject response ) {
    callback.onSuccess(value);
  }

}
