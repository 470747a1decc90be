package nl.galnolio.android.core.utils.network;

/**
 * Hooks called when network work begins and when it ends.
 */
public interface NetworkStateListener {

  void onStart();

  void onFinish();

}
