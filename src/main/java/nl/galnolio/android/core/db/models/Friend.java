/*
 * Holds a friend from a social network, parsed from JSON, with no database mapping. parse reads
 * one object and substitutes "fb" when the type is empty. parseList collects one Friend per array
 * element.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend {
    private String name;
    private String networkId;
    private String networkType;
    /**
     * Set to 1 by the three-argument constructor, which parse always uses; it is 0 only after the
     * empty constructor.
     */
    private int type;

    public Friend() {
    }

    public Friend(String name, String networkId, String networkType) {
        this();
        this.name = name;
        this.networkId = networkId;
        this.networkType = networkType;
        type = 1;
    }

    /**
     * json must be non-null, since optString is called on it directly. Missing keys give empty
     * strings, and the result is never null.
     */
    public static Friend parse(JSONObject json) {
        String name = json.optString("name");
        String networkId = json.optString("uid");
        String networkType = json.optString("type");

        return new Friend(name, networkId, TextUtils.isEmpty(networkType) ? "fb" : networkType);
    }

    /**
     * json must be non-null. Because parse never returns null, every element is kept, in order.
     */
    public static List<Friend> parseList(JSONArray json) {
        List<Friend> friends = new ArrayList<Friend>();
        for (int i = 0; i < json.length(); i++) {
            Friend friend = Friend.parse(json.optJSONObject(i));
            if (friend != null) {
                friends.add(friend);
            }
        }

        return friends;
    }

    public String getName() {
        return name;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setType(int type) {
        this.type = type;
    }

}
