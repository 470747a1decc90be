package nl.galnolio.android.core.utils.network;

/**
 * Hears how a data fetch ended: the data loaded, or an error or no network.
 */
public interface NetworkStateListener {

  void onLoadingComplete();

  void onLoadingError();

}
