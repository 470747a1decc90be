package nl.galnolio.android.core.utils;

public interface OnRangeListener {
  /**
   * Receives the new left and right bounds together with the current touch mode.
   */
  public void onRangeChanged(long left, long right, int touchMode);
}
