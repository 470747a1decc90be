/*
 * Maps artist entries from server JSON onto rows of the ORMLite "artists" table. parse turns one
 * JSON object into either a full artist or a deletion marker that holds only an id. parseList runs
 * parse over an array and drops entries with an empty id or an id it has already seen.
 * parseRecommendedList reads only ids from its array and loads each artist from the local database
 * instead of from the JSON. Fields marked @DatabaseField are stored; isDeleted and type exist only
 * in memory.
 */
package nl.galnolio.android.core.db.models;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.galnolio.android.core.FestivalApp;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "artists")
public class Artist {
    public static final String TAG = Artist.class.getSimpleName();

    /**
     * Keys read from each server JSON object; the value under the category key may be JSON null.
     */
    public static final String ARTIST_ID_KEY = "id";
    public static final String ARTIST_NAME_KEY = "name";
    public static final String ARTIST_INFO_KEY = "info";
    public static final String ARTIST_SHARE_URL_KEY = "share_url";
    public static final String ARTIST_SPOTIFY_PLAYLIST_KEY = "spotify_playlist";
    public static final String ARTIST_IMAGE_URL_KEY = "image_url";
    public static final String ARTIST_LIST_IMAGE_URL_KEY = "list_image_url";
    public static final String ARTIST_CATEGORY_KEY = "category";

    /**
     * Primary key taken from the server id; parseList keeps an entry only if this is non-empty.
     */
    @DatabaseField(columnName = "_id", id = true)
    private String id;

    /**
     * Stored, but parse never fills it; it changes only through setRsvpStatusId.
     */
    @DatabaseField(columnName = "rsvp_status_id")
    private String rsvpStatusId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "info")
    private String info;

    @DatabaseField(columnName = "shareUrl")
    private String shareUrl;

    @DatabaseField(columnName = "spotifyUrl")
    private String spotifyUrl;

    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;

    @DatabaseField(columnName = "listImageUrl")
    private String listImageUrl;

    @DatabaseField(columnName = "category")
    private String category;

    /**
     * Not annotated, so ORMLite does not store it; it is true only on objects built from a deleted
     * JSON entry.
     */
    private boolean isDeleted;

    /**
     * Also not stored. The full constructor sets it to 1, while deletion markers and bare
     * instances keep 0.
     */
    private int type;

    public Artist() {
    }

    public Artist(String id, String name, String info, String shareUrl, String spotifyUrl, String imageUrl, String listImageUrl, String category) {
        this();
        this.id = id;
        this.name = name;
        this.info = info;
        this.shareUrl = shareUrl;
        this.spotifyUrl = spotifyUrl;
        this.imageUrl = imageUrl;
        this.listImageUrl = listImageUrl;
        this.category = category;
        type = 1;
    }

    /**
     * Builds a deletion marker: only id and isDeleted are set, every other field stays null and
     * type stays 0.
     */
    public Artist(String id, boolean isDeleted) {
        this();
        this.id = id;
        this.isDeleted = isDeleted;
    }

    public static Artist parse(JSONObject json) {
        Artist artist = null;
        if (json != null) {
            // optString gives an empty string, not null, for a missing id, so such entries still
            // produce an Artist here; parseList filters them out afterwards.
            String artistId = json.optString(ARTIST_ID_KEY);
            if (artistId != null) {
                // Only a true deleted flag takes this branch; deleted:false or a missing flag
                // yields a full artist.
                if (json.has("deleted") && json.optBoolean("deleted")) {
                    artist = new Artist(artistId, json.optBoolean("deleted"));
                } else {
                    String name = json.optString(ARTIST_NAME_KEY);
                    String info = json.optString(ARTIST_INFO_KEY);
                    String shareUrl = json.optString(ARTIST_SHARE_URL_KEY);
                    String spotifyUrl = json.optString(ARTIST_SPOTIFY_PLAYLIST_KEY);
                    String imageUrl = json.optString(ARTIST_IMAGE_URL_KEY);
                    String listImageUrl = json.optString(ARTIST_LIST_IMAGE_URL_KEY);
                    // isNull is true both for a missing key and for JSON null, and both become a
                    // single space; optString alone would turn JSON null into the text "null".
                    String category = json.isNull(ARTIST_CATEGORY_KEY) ? " " : json.optString(ARTIST_CATEGORY_KEY);

                    artist = new Artist(artistId, name, info, shareUrl, spotifyUrl, imageUrl, listImageUrl, category);
                }
            }
        }
        return artist;
    }

    /**
     * Returns null for a null array, otherwise a new list in array order. Entries that are not
     * objects, have an empty id or repeat an earlier id are dropped, and the first copy of an id
     * wins: for ids a, b, a and empty, the result holds a then b.
     */
    public static List<Artist> parseList(JSONArray json) {
        List<Artist> artistList = null;

        if (json != null) {
            Log.d(TAG, "parseList size:" + json.length());
            artistList = new ArrayList<Artist>();

            Set<String> seenIds = new HashSet<String>();

            for (int i = 0; i < json.length(); i++) {
                Artist artist = parse(json.optJSONObject(i));

                if (artist != null && !TextUtils.isEmpty(artist.getId()) && !seenIds.contains(artist.getId())) {
                    artistList.add(artist);
                    seenIds.add(artist.getId());
                }
            }
            seenIds.clear();
        }

        return artistList;
    }

    /**
     * Returns null for a null array; otherwise the list follows array order and makes one database
     * lookup per distinct non-empty id.
     */
    public static List<Artist> parseRecommendedList(JSONArray json) {
        List<Artist> artistList = null;
        Artist artist;

        if (json != null) {
            Log.d(TAG, "parseRecommendedList size:" + json.length());
            artistList = new ArrayList<Artist>();

            Set<String> seenIds = new HashSet<String>();

            for (int i = 0; i < json.length(); i++) {
                try {
                    String artistId = ((JSONObject) json.opt(i)).optString("id");
                    // Each entry must be a JSON object or the cast throws. Ids already in seenIds
                    // are skipped before any query runs.
                    if (artistId != null && !TextUtils.isEmpty(artistId) && !seenIds.contains(artistId)) {
                        // recommended entries only carry an id; the artist itself comes from the local database
                        artist = FestivalApp.getDbHelper().getArtistDao().queryForId(artistId);
                        artistList.add(artist);
                        seenIds.add(artistId);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            seenIds.clear();
        }

        return artistList;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getRsvpStatusId() {
        return rsvpStatusId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSpotifyUrl() {
        return spotifyUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is the only place rsvpStatusId changes; the parameter is named id but it sets the RSVP
     * status, not the primary key.
     */
    public void setRsvpStatusId(String id) {
        rsvpStatusId = id;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSpotifyUrl(String spotifyUrl) {
        this.spotifyUrl = spotifyUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

}
