/*
 * Maps help entries from server JSON onto the ORMLite "help" table; each entry is an HTML body
 * tagged with a subtype and a subtype id. parse builds a full entry or a deletion marker holding
 * only the id. parseList applies parse to an array and keeps every non-null result in order,
 * duplicates included.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "help")
public class Help {

    public static final String HELP_ID_KEY = "id";
    public static final String HELP_SUBTYPE_KEY = "subtype";
    public static final String HELP_SUBTYPE_ID_KEY = "subtype_id";
    public static final String HELP_HTML_KEY = "html";

    @DatabaseField(columnName = "_id", id = true)
    private String id;

    /**
     * Holds the value read from the html key; the constructor parameter for it is also named html.
     */
    @DatabaseField(columnName = "content_html")
    private String contentHtml;

    @DatabaseField(columnName = "subtype")
    private String subtype;

    @DatabaseField(columnName = "subtype_id")
    private String subtypeId;

    /**
     * Not stored by ORMLite; true only on deletion markers.
     */
    private boolean isDeleted;

    public Help() {
    }

    public Help(String id, String html, String subtype, String subtypeId) {
        this();
        this.id = id;
        contentHtml = html;
        this.subtype = subtype;
        this.subtypeId = subtypeId;
    }

    public Help(String id, boolean isDeleted) {
        this();
        this.id = id;
        this.isDeleted = isDeleted;
    }

    public static Help parse(JSONObject json) {
        Help help = null;
        if (json != null) {
            String id = json.optString(HELP_ID_KEY);
            // optString never gives null, so an entry with no id still produces a Help with an
            // empty id.
            if (id != null) {
                // deleted:true makes a marker; false or a missing flag yields the full entry.
                if (json.has("deleted") && json.optBoolean("deleted")) {
                    help = new Help(id, json.optBoolean("deleted"));
                } else {
                    String html = json.optString(HELP_HTML_KEY);
                    String subtype = json.optString(HELP_SUBTYPE_KEY);
                    String subtypeId = json.optString(HELP_SUBTYPE_ID_KEY);

                    help = new Help(id, html, subtype, subtypeId);
                }
            }
        }
        return help;
    }

    /**
     * Returns null for a null array, otherwise a list; non-object elements are skipped.
     */
    public static List<Help> parseList(JSONArray json) {
        List<Help> helpList = null;
        if (json != null) {
            helpList = new ArrayList<Help>();
            for (int i = 0; i < json.length(); i++) {
                Help help = Help.parse(json.optJSONObject(i));
                if (help != null) {
                    helpList.add(help);
                }
            }
        }
        return helpList;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getId() {
        return id;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getSubtypeId() {
        return subtypeId;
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

    public void setSubtype(String subType) {
        subtype = subType;
    }

    public void setSubtypeId(String subTypeId) {
        subtypeId = subTypeId;
    }

}
