/*
 * Holds a share text and the label that goes with it; the getters return exactly the values the
 * constructor received, nulls included.
 */
package nl.galnolio.android.core.utils;

/**
 * A text to share and the analytics label sent with it. Both stay fixed after construction.
 */
public class ShareText {
  private String label;
  private String text;

  public ShareText(String label, String text) {
    this.label = label;
    this.text = text;
  }

  public String getLabel() {
    return label;
  }

  public String getText() {
    return text;
  }
}
