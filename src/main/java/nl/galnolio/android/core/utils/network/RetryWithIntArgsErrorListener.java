package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

/**
 * An unauthorized error refreshes the token and repeats fetchPhotostream with the same page, limit
 * and since. Unlike the other retry listeners, it logs nothing.
 */
final class RetryWithIntArgsErrorListener implements Response.ErrorListener {

  final ApiCallback callback;
  final int page;
  final int limit;
  final long since;

  RetryWithIntArgsErrorListener( ApiCallback callback, int page, int limit, long since ) {
    this.callback = callback;
    this.page = page;
    this.limit = limit;
    this.since = since;
  }

  @Override
  public void onErrorResponse( final VolleyError error ) {
    if (isUnauthorized(error)) {
      requestOAuthToken(new RetryWithIntArgsTokenCallback(this));
      return;
    }
    callback.onFailure(error);
  }

}
