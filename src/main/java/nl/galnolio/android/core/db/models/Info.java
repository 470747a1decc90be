/*
 * Maps info pages from server JSON onto the ORMLite "info" table, each with a title, an HTML body
 * and a position. parse creates a full page or a deletion marker holding only its id. parseList
 * applies parse across an array and keeps every non-null result in array order.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "info")
public class Info {

    public static final String INFO_ID_KEY = "id";
    public static final String INFO_TITLE_KEY = "title";
    public static final String INFO_POSITION_KEY = "position";
    public static final String INFO_HTML_KEY = "html";

    @DatabaseField(columnName = "_id", id = true)
    private String id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "content_html")
    private String contentHtml;

    /**
     * Ordering value from the server; it is 0 when the key is missing or not numeric.
     */
    @DatabaseField(columnName = "position")
    private int position;

    /**
     * In-memory flag only, set by the deletion-marker constructor.
     */
    private boolean isDeleted;

    public Info() {
    }

    /**
     * The parameter order is id, html, title, position, which differs from the field order; parse
     * passes its values in this order.
     */
    public Info(String id, String html, String title, int position) {
        this();
        this.id = id;
        contentHtml = html;
        this.title = title;
        this.position = position;
    }

    public Info(String id, boolean isDeleted) {
        this();
        this.id = id;
        this.isDeleted = isDeleted;
    }

    public static Info parse(JSONObject json) {
        Info info = null;
        if (json != null) {
            String id = json.optString(INFO_ID_KEY);
            // A missing id becomes an empty string, not null, so such entries still yield an Info.
            if (id != null) {
                // Only deleted:true makes a marker, whose title and html stay null and whose
                // position stays 0.
                if (json.has("deleted") && json.optBoolean("deleted")) {
                    info = new Info(id, json.optBoolean("deleted"));
                } else {
                    String html = json.optString(INFO_HTML_KEY);
                    String title = json.optString(INFO_TITLE_KEY);
                    int position = json.optInt(INFO_POSITION_KEY);

                    info = new Info(id, html, title, position);
                }
            }
        }
        return info;
    }

    /**
     * A null array gives null; otherwise the result is a list with non-object elements skipped and
     * duplicates kept.
     */
    public static List<Info> parseList(JSONArray json) {
        List<Info> infoList = null;
        if (json != null) {
            infoList = new ArrayList<Info>();
            for (int i = 0; i < json.length(); i++) {
                Info info = Info.parse(json.optJSONObject(i));
                if (info != null) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setContentHtml(String html) {
        contentHtml = html;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
