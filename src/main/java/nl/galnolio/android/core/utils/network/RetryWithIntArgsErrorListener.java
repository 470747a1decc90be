package nl.galnolio.android.core.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import static nl.galnolio.android.core.utils.network.ApiClient.isUnauthorized;
import static nl.galnolio.android.core.utils.network.ApiClient.requestOAuthToken;

/**
 * An unauthorized error refreshes the token and repeats fetchPhotostream with the same two ints
 * and long. Unlike the other retry listeners, it logs nothing.
 */
final class RetryWithIntArgsErrorListener implements Response.ErrorListener {

  final ApiCallback callback;
  final int intArgOne;
  final int intArgTwo;
  final long longArg;

  RetryWithIntArgsErrorListener( ApiCallback callback, int intArgOne, int intArgTwo, long longArg ) {
    this.callback = callback;
    this.intArgOne = intArgOne;
    this.intArgTwo = intArgTwo;
    this.longArg = longArg;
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
