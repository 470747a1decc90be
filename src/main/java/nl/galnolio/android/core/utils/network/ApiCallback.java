package nl.galnolio.android.core.utils.network;

/**
 * Callback that receives either a result through {@link #onSuccess} or an error through {@link #onFailure}.
 *
 * @param <T>  The type of the result
 * @param <T2> The type of the error
 * @see ApiClient
 */
public interface ApiCallback<T, T2> {

  public void onSuccess( T response );

  /**
   * Implementations here receive a VolleyError, and even upload failures are wrapped in one.
   */
  public void onFailure( T2 volleyError );

}
