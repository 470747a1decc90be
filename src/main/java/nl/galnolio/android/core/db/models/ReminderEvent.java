/*
 * ORMLite maps this class to the reminder_events table, one row per performance that has a
 * reminder, keyed by the performance id. It also stores the start time, artist id, name and photo
 * URL, and the stage name. ORMLite uses the empty constructor when it reads rows, and app code
 * fills every field through the full constructor. The public column-name constants are the same
 * strings the annotations use, so queries can name columns without repeating literals.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "reminder_events")
public class ReminderEvent {

  public static final String PERFORMANCE_ID = "_id";
  public static final String START_TIME = "start_time";
  public static final String ARTIST_ID = "artist_id";
  public static final String ARTIST_NAME = "artist_name";
  public static final String ARTIST_PHOTO_URL = "artist_photo_url";
  public static final String STAGE_NAME = "stage_name";

  /**
   * The performance id is the primary key (id = true), so two events with the same performance id
   * refer to the same row.
   */
  @DatabaseField(columnName = PERFORMANCE_ID, id = true)
  private String id;
  @DatabaseField(columnName = START_TIME)
  private long startTime;
  @DatabaseField(columnName = ARTIST_ID)
  private String artistId;
  @DatabaseField(columnName = ARTIST_NAME)
  private String artistName;
  @DatabaseField(columnName = ARTIST_PHOTO_URL)
  private String artistPhotoUrl;
  @DatabaseField(columnName = STAGE_NAME)
  private String stageName;

  /**
   * ORMLite calls this no-argument constructor when it reads a row, then sets the annotated fields
   * itself.
   */
  public ReminderEvent() {
  }

  /**
   * The parameter order differs from the field order: startTime comes last, after stageName.
   */
  public ReminderEvent(
      String id,
      String artistId,
      String artistName,
      String artistPhotoUrl,
      String stageName,
      long startTime) {
    this.id = id;
    this.artistId = artistId;
    this.artistName = artistName;
    this.artistPhotoUrl = artistPhotoUrl;
    this.stageName = stageName;
    this.startTime = startTime;
  }

  public String getArtistId() {
    return artistId;
  }

  public String getArtistName() {
    return artistName;
  }

  public String getArtistPhotoUrl() {
    return artistPhotoUrl;
  }

  public String getId() {
    return id;
  }

  public String getStageName() {
    return stageName;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setArtistId(String artistId) {
    this.artistId = artistId;
  }

  public void setArtistName(String artistName) {
    this.artistName = artistName;
  }

  public void setArtistPhotoUrl(String artistPhotoUrl) {
    this.artistPhotoUrl = artistPhotoUrl;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setStageName(String stageName) {
    this.stageName = stageName;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }
}
