/*
 * Maps the stages table and parses stage JSON from the server. parse returns either a full stage
 * or an id-only deletion marker, and parseList collects the non-null results. isDeleted is kept in
 * memory only, so a caller can tell which rows to remove.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "stages")
public class Stage {
  public static final String STAGE_ID_KEY = "id";
  public static final String STAGE_NAME_KEY = "name";
  public static final String STAGE_POSITION_KEY = "position";
  public static final String STAGE_ICON_URL_KEY = "icon_url";

  @DatabaseField(columnName = "_id", id = true)
  private String id;
  @DatabaseField(columnName = "name")
  private String name;
  @DatabaseField(columnName = "icon_url")
  private String iconUrl;
  /**
   * A missing "position" is read as 0 by optInt, so every stage without one gets position 0.
   */
  @DatabaseField(columnName = "position")
  private int position;

  private boolean isDeleted;

  public Stage() {
  }

  public Stage(String id, String name, String iconUrl, int position) {
    this.id = id;
    this.name = name;
    this.iconUrl = iconUrl;
    this.position = position;
  }

  public Stage(String id, boolean isDeleted) {
    this.id = id;
    this.isDeleted = isDeleted;
  }

  /**
   * Null JSON or an empty id returns null. "deleted": true returns an id-only stage with isDeleted
   * set. Otherwise a missing name or icon_url becomes "" and a missing position becomes 0.
   */
  public static Stage parse(JSONObject json) {
    Stage stage = null;
    if (json != null) {
      String id = json.optString(Stage.STAGE_ID_KEY);
      if (!TextUtils.isEmpty(id)) {
        if (json.has("deleted") && json.optBoolean("deleted")) {
          stage = new Stage(id, json.optBoolean("deleted"));
        } else {
          String name = json.optString(Stage.STAGE_NAME_KEY);
          String iconUrl = json.optString(Stage.STAGE_ICON_URL_KEY);
          int position = json.optInt(Stage.STAGE_POSITION_KEY);

          stage = new Stage(id, name, iconUrl, position);
        }
      }
    }

    return stage;
  }

  /**
   * jsonArray must not be null; non-object and id-less entries turn into null and are skipped.
   */
  public static List<Stage> parseList(JSONArray jsonArray) {
    List<Stage> stages = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      Stage stage = parse(jsonArray.optJSONObject(i));
      if (stage != null) {
        stages.add(stage);
      }
    }

    return stages;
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

  public int getPosition() {
    return position;
  }

  public boolean isDeleted() {
    return isDeleted;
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

  public void setPosition(int position) {
    this.position = position;
  }
}
