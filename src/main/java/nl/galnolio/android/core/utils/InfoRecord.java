/*
 * Holds five strings, set together by the full constructor and read back through getters. There
 * are no setters, so a record cannot change after it is built.
 */
package nl.galnolio.android.core.utils;

public class InfoRecord {
  private String link;
  private String caption;
  private String name;
  private String description;
  private String eventLabel;

  /**
   * Leaves every field null, so each getter returns null.
   */
  public InfoRecord() {

  }

  /**
   * The arguments are stored in order, from link to eventLabel.
   */
  public InfoRecord(String link, String caption, String name, String description, String eventLabel) {
    this.link = link;
    this.caption = caption;
    this.name = name;
    this.description = description;
    this.eventLabel = eventLabel;
  }

  public String getEventLabel() {
    return eventLabel;
  }

  public String getLink() {
    return link;
  }

  public String getCaption() {
    return caption;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
