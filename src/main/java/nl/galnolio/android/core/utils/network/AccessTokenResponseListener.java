/*
 * Turns a token endpoint's JSON reply into an AccessToken and hands it to the callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;

final class AccessTokenResponseListener implements Response.Listener<JSONObject> {
  final ApiCallback callback;

  AccessTokenResponseListener( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onResponse(final JSONObject response) {
    Log.d(TAG, "onResponse");
    // This is null when the reply has no access_token key, so onSuccess can receive null instead
    // of a token.
    AccessToken token = AccessToken.fromJson(response);
    callback.onSuccess(token);
  }

}
