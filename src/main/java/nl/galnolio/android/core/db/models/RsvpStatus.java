/*
 * Maps the rsvp_statuses table and turns server JSON into rows. parse turns one object into either
 * a full status or a deletion marker that carries only the id, and parseList keeps the non-null
 * results. parseMyRsvp reads the user's own choices into the nested MyRsvpStatus holder, which has
 * no table mapping. getRsvpByCode reads a stored status back by its numeric code through the app's
 * database helper.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "rsvp_statuses")
public class RsvpStatus {

  /**
   * These are JSON keys; RSVP_STATUS_CODE_KEY also serves as the column name in getRsvpByCode,
   * where it matches the "code" column.
   */
  public static final String RSVP_STATUS_ID_KEY = "id";
  public static final String RSVP_STATUS_NAME_KEY = "name";
  public static final String RSVP_STATUS_ICON_URL_KEY = "icon_url";
  public static final String RSVP_STATUS_UNSELECTED_ICON_URL_KEY = "unselected_icon_url";
  public static final String RSVP_STATUS_CODE_KEY = "code";

  @DatabaseField(columnName = "_id", id = true)
  private String id;
  @DatabaseField(columnName = "name")
  private String name;
  @DatabaseField(columnName = "icon_url")
  private String iconUrl;
  @DatabaseField(columnName = "unselected_icon_url")
  private String unselectedIconUrl;
  @DatabaseField(columnName = "code")
  private int code;

  private boolean isDeleted;

  public RsvpStatus() {
  }

  public RsvpStatus(String id, String name, String iconUrl, String unselectedIconUrl, int code) {
    this.id = id;
    this.name = name;
    this.iconUrl = iconUrl;
    this.unselectedIconUrl = unselectedIconUrl;
    this.code = code;
  }

  public RsvpStatus(String id, boolean isDeleted) {
    this.id = id;
    this.isDeleted = isDeleted;
  }

  /**
   * Returns the first stored row whose code column equals code, or null when no row matches or the
   * query throws SQLException. The exception is printed, not rethrown. If several rows share a
   * code, the row returned depends on the query's row order.
   */
  public static RsvpStatus getRsvpByCode(int code) {
    RsvpStatus rsvpStatus = null;
    try {
      List<RsvpStatus> rsvpStatusList = FestivalApp.getDbHelper().getRsvpStatusDao()
          .queryForEq(RsvpStatus.RSVP_STATUS_CODE_KEY, code);
      if (rsvpStatusList != null && rsvpStatusList.size() > 0) {
        rsvpStatus = rsvpStatusList.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return rsvpStatus;
  }

  /**
   * Returns null for a null object or an empty or absent id. Example: {"id":"7","deleted":true}
   * gives id "7" with isDeleted true and a null name. {"id":"7"} gives name, iconUrl and
   * unselectedIconUrl as "" and code 0, from the opt defaults.
   */
  public static RsvpStatus parse(JSONObject jsonObject) {
    RsvpStatus rsvpStatus = null;
    if (jsonObject != null) {
      String id = jsonObject.optString(RsvpStatus.RSVP_STATUS_ID_KEY);
      if (!TextUtils.isEmpty(id)) {
        // A "deleted" value that is absent or false both lead to the full branch; optBoolean also
        // accepts the string "true".
        if (jsonObject.has("deleted") && jsonObject.optBoolean("deleted")) {
          rsvpStatus = new RsvpStatus(id, jsonObject.optBoolean("deleted"));
        } else {
          String name = jsonObject.optString(RsvpStatus.RSVP_STATUS_NAME_KEY);
          String iconUrl = jsonObject.optString(RsvpStatus.RSVP_STATUS_ICON_URL_KEY);
          String unselectedIconUrl = jsonObject
              .optString(RsvpStatus.RSVP_STATUS_UNSELECTED_ICON_URL_KEY);
          int code = jsonObject.optInt(RsvpStatus.RSVP_STATUS_CODE_KEY);

          rsvpStatus = new RsvpStatus(id, name, iconUrl, unselectedIconUrl, code);
        }
      }
    }

    return rsvpStatus;
  }

  public static List<RsvpStatus> parseList(JSONArray jsonArray) {
    List<RsvpStatus> rsvpStatuses = new ArrayList<>();
    // jsonArray must not be null. An element that is not an object gives null from optJSONObject,
    // parse drops it, so the result can be shorter than the array.
    for (int i = 0; i < jsonArray.length(); i++) {
      RsvpStatus rsvpStatus = parse(jsonArray.optJSONObject(i));
      if (rsvpStatus != null) {
        rsvpStatuses.add(rsvpStatus);
      }
    }

    return rsvpStatuses;
  }

  /**
   * Each element is cast to JSONObject. isNull is true both when "rsvp" is absent and when it is
   * JSON null, so those entries are left out of the list.
   */
  public static List<MyRsvpStatus> parseMyRsvp(JSONArray jsonArray) {
    List<MyRsvpStatus> rsvpStatuses = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
      if (!jsonObject.isNull("rsvp")) {
        // A non-numeric "rsvp" value becomes code 0 through optInt.
        int code = jsonObject.optInt("rsvp");
        String artistId = jsonObject.optString("artist_id");
        String performanceId = jsonObject.optString("performance_id");
        rsvpStatuses.add(new MyRsvpStatus(code, artistId, performanceId));
      }
    }

    return rsvpStatuses;
  }

  public int getCode() {
    return code;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUnselectedIconUrl() {
    return unselectedIconUrl;
  }

  public boolean isDeleted() {
    return isDeleted;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setDeleted(boolean deleted) {
    isDeleted = deleted;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUnselectedIconUrl(String unselectedIconUrl) {
    this.unselectedIconUrl = unselectedIconUrl;
  }

  /**
   * Holds one of the user's RSVP choices: the status code and the artist and performance it
   * applies to. The package-private constructor limits creation to this package, as parseMyRsvp
   * does.
   */
  public static class MyRsvpStatus {

    private int code;
    private String artistId;
    private String performanceId;

    MyRsvpStatus(int code, String artistId, String performanceId) {
      this.code = code;
      this.artistId = artistId;
      this.performanceId = performanceId;
    }

    public String getArtistId() {
      return artistId;
    }

    public int getCode() {
      return code;
    }

    public String getPerformanceId() {
      return performanceId;
    }

    public void setArtistId(String artistId) {
      this.artistId = artistId;
    }

    public void setCode(int code) {
      this.code = code;
    }

    public void setPerformanceId(String performanceId) {
      this.performanceId = performanceId;
    }
  }
}
