/*
 * Expands each server entry that links a screen to a list of filter ids into one row per filter id
 * in the ORMLite "filters_allowed" table. parse builds those rows for one JSON object, and
 * parseList joins the rows of every object in an array. The linked Filter and the isDeleted flag
 * are not stored; the Filter is held only in memory and set only through setFilter.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "filters_allowed")
public class FilterAllowed {

    public static final String FILTER_ALLOWED_ID_KEY = "id";
    public static final String FILTER_ALLOWED_SCREEN_ID_KEY = "screen_name";
    public static final String FILTER_ALLOWED_FILTER_IDS_KEY = "filter_ids";

    /**
     * Local primary key made by joining remoteId and filterId, so one server entry fans out into
     * several rows.
     */
    @DatabaseField(columnName = "_id", id = true)
    private String id;

    /**
     * Server id of the whole entry, shared by all of the rows it produces.
     */
    @DatabaseField(columnName = "remote_id")
    private String remoteId;

    @DatabaseField(columnName = "screen_id")
    private String screenId;

    @DatabaseField(columnName = "filter_id")
    private String filterId;

    /**
     * One-based rank of the filter id within its server array.
     */
    @DatabaseField(columnName = "position")
    private int position;

    /**
     * Stored selection state; parse never sets it, so new rows start as false.
     */
    @DatabaseField(columnName = "checked")
    private boolean checked;

    private boolean isDeleted;

    private Filter filter;

    public FilterAllowed() {
    }

    public FilterAllowed(String id, String remoteId, String screenId, String filterId, int position) {
        this();
        this.id = id;
        this.remoteId = remoteId;
        this.screenId = screenId;
        this.filterId = filterId;
        this.position = position;
    }

    /**
     * Deletion marker: the id goes into remoteId, not into the primary key, which stays null.
     */
    public FilterAllowed(String id, boolean isDeleted) {
        this();
        this.remoteId = id;
        this.isDeleted = isDeleted;
    }

    /**
     * Returns null when the object is null, its id is empty or filter_ids is not an array; an
     * array whose ids are all empty gives an empty list. For id "7" and filter_ids [12, 5] it
     * yields rows with ids "712" and "75" and positions 1 and 2.
     */
    public static List<FilterAllowed> parse(JSONObject jsonObject) {
        List<FilterAllowed> list = new ArrayList<FilterAllowed>();
        if (jsonObject != null) {
            String remoteId = jsonObject.optString(FILTER_ALLOWED_ID_KEY);
            if (!TextUtils.isEmpty(remoteId)) {
                // The screen_name value is what gets stored in screenId.
                String screenName = jsonObject.optString(FILTER_ALLOWED_SCREEN_ID_KEY);
                JSONArray filterIdsArray = jsonObject.optJSONArray(FILTER_ALLOWED_FILTER_IDS_KEY);
                if (filterIdsArray != null) {
                    // one row per filter id; the local id joins the remote id and the filter id
                    for (int i = 0; i < filterIdsArray.length(); i++) {
                        // toString turns both numeric and string ids into text. Empty ids are
                        // skipped but still use up a position index.
                        String filterId = filterIdsArray.opt(i).toString();
                        if (!TextUtils.isEmpty(filterId)) {
                            FilterAllowed filterAllowed = new FilterAllowed(remoteId.concat(filterId), remoteId, screenName, filterId, i + 1);

                            list.add(filterAllowed);
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * jsonArray must be non-null. Entries that yield a null or empty list add nothing, so the
     * result is never null.
     */
    public static List<FilterAllowed> parseList(JSONArray jsonArray) {
        List<FilterAllowed> list = new ArrayList<FilterAllowed>();
        for (int i = 0; i < jsonArray.length(); i++) {
            List<FilterAllowed> filterList = parse(jsonArray.optJSONObject(i));
            if (filterList != null && filterList.size() > 0) {
                list.addAll(filterList);
            }
        }
        return list;
    }

    public Filter getFilter() {
        return filter;
    }


    public String getFilterId() {
        return filterId;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getRemoteId() {
        return remoteId;
    }


    public String getScreenId() {
        return screenId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }


    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

}
