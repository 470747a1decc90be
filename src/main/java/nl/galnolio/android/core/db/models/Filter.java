/*
 * Maps filter entries from server JSON onto the ORMLite "filters" table. parse builds either a
 * full filter or a deletion marker holding only the id. parseList applies parse to every array
 * element and keeps all results in order, without removing duplicates. isDeleted has no
 * @DatabaseField and is not stored.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "filters")
public class Filter {

    public static final String FILTER_ID_KEY = "id";
    public static final String FILTER_NAME_KEY = "name";
    public static final String FILTER_ICON_URL_KEY = "icon_url";
    public static final String FILTER_UNSELECTED_ICON_URL_KEY = "unselected_icon_url";
    public static final String FILTER_SUBTYPE_KEY = "subtype";
    public static final String FILTER_SUBTYPE_ID_KEY = "subtype_id";
    public static final String FILTER_POSITION_KEY = "position";

    /**
     * Server id used as the primary key; parse rejects entries where it is empty.
     */
    @DatabaseField(columnName = "_id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "icon_url")
    private String iconUrl;

    @DatabaseField(columnName = "unselected_icon_url")
    private String unselectedIconUrl;

    @DatabaseField(columnName = "subtype")
    private String subtype;

    @DatabaseField(columnName = "subtype_id")
    private String subtypeId;

    /**
     * Sort value from the server; optInt stores 0 when the key is missing or not a number.
     */
    @DatabaseField(columnName = "position")
    private int position;

    /**
     * In-memory flag only, set to true by the deletion-marker constructor.
     */
    private boolean isDeleted;

    public Filter() {
    }

    public Filter(String id, String name, String iconUrl, String unselectedIconUrl, String subtype, String subtypeId, int position) {
        this();
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.unselectedIconUrl = unselectedIconUrl;
        this.subtype = subtype;
        this.subtypeId = subtypeId;
        this.position = position;
    }

    /**
     * Deletion marker: every field except id and isDeleted keeps its default, so position is 0 and
     * the strings are null.
     */
    public Filter(String id, boolean isDeleted) {
        this();
        this.id = id;
        this.isDeleted = isDeleted;
    }

    public static Filter parse(JSONObject jsonObject) {
        Filter filter = null;
        if (jsonObject != null) {
            String id = jsonObject.optString(FILTER_ID_KEY);
            // Unlike Artist.parse, an empty or missing id returns null here instead of an object
            // with an empty id.
            if (!TextUtils.isEmpty(id)) {
                // Only deleted:true makes a marker, and the other keys are then ignored.
                if (jsonObject.has("deleted") && jsonObject.optBoolean("deleted")) {
                    filter = new Filter(id, jsonObject.optBoolean("deleted"));
                } else {
                    String name = jsonObject.optString(FILTER_NAME_KEY);
                    String iconUrl = jsonObject.optString(FILTER_ICON_URL_KEY);
                    String unselectedIconUrl = jsonObject.optString(FILTER_UNSELECTED_ICON_URL_KEY);
                    String subtype = jsonObject.optString(FILTER_SUBTYPE_KEY);
                    String subtypeId = jsonObject.optString(FILTER_SUBTYPE_ID_KEY);
                    int position = jsonObject.optInt(FILTER_POSITION_KEY);

                    filter = new Filter(id, name, iconUrl, unselectedIconUrl, subtype, subtypeId, position);
                }
            }
        }
        return filter;
    }


    /**
     * The array must be non-null, because length is called on it straight away. Non-object entries
     * and entries without an id are skipped. An empty array gives an empty list, never null.
     */
    public static List<Filter> parseList(JSONArray jsonArray) {
        List<Filter> list = new ArrayList<Filter>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Filter filter = parse(jsonArray.optJSONObject(i));
            if (filter != null) {
                list.add(filter);
            }
        }
        return list;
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

    public String getSubtype() {
        return subtype;
    }

    public String getSubtypeId() {
        return subtypeId;
    }

    public String getUnselectedIconUrl() {
        return unselectedIconUrl;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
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

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setSubtypeId(String subtypeId) {
        this.subtypeId = subtypeId;
    }

    public void setUnselectedIconUrl(String unselectedIconUrl) {
        this.unselectedIconUrl = unselectedIconUrl;
    }


}
