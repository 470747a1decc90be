/*
 * Immutable value object. The constructor stores the three strings exactly as given, with no
 * checks, and the getters return them unchanged.
 */
package nl.galnolio.android.core.gcm;

/**
 * One received push message: its text, the id of the item it points at (null when it has none)
 * and the target page ("artist" or any other page for news).
 */
public class GcmMessage {

  private final String message;
  private final String id;
  private final String targetPage;

  public GcmMessage(String message, String id, String targetPage) {
    this.message = message;
    this.id = id;
    this.targetPage = targetPage;
  }

  public String getMessage() {
    return message;
  }

  public String getId() {
    return id;
  }

  public String getTargetPage() {
    return targetPage;
  }
}
