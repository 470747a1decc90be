/*
 * Passes any Volley error to the callback's onFailure unchanged, with no token refresh or logging,
 * unlike the retry listeners here.
 */
package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorForwarder implements Response.ErrorListener {

  final ApiCallback callback;

  ErrorForwarder( ApiCallback callback ) {
    this.callback = callback;
  }

  @Override
  public void onErrorResponse( VolleyError error ) {
    callback.onFailure(error);
  }

}
