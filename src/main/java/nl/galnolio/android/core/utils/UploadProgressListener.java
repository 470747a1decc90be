/*
 * Declares a single method, so a lambda can implement it.
 */
package nl.galnolio.android.core.utils;

public interface UploadProgressListener {
  /**
   * Receives the bytes sent so far, the total and the percentage.
   */
  public void onProgressChanged(long done, long total, int percent);
}
