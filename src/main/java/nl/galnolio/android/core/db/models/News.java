/*
 * Maps news items between the server's JSON and the ORMLite news table. parse reads one JSON
 * object through the key constants and fills every column field. When the object carries a true
 * deleted flag, parse instead builds a bare item holding only the id and that flag. parseList runs
 * parse over an array and keeps the non-null results. The deleted flag exists only in memory, so
 * it is lost once an item is stored and read back.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName="news")
public class News {

	/**
	 * These are the JSON key names read by parse. Some differ from the column names in the
	 * annotations below (image_url is read into the photo_url column), so a JSON key cannot stand
	 * in for a column name here.
	 */
	public static final String NEWS_ID_KEY = "id";
	public static final String NEWS_TITLE_KEY = "title";
	public static final String NEWS_DATE_KEY = "date";
	public static final String NEWS_PHOTO_URL_KEY = "image_url";
	public static final String NEWS_SHARE_URL_KEY = "share_url";
	public static final String NEWS_VIDEO_URL_KEY = "video_url";
	public static final String NEWS_DESCRIPTION_KEY = "description";
	public static final String NEWS_PUBLICATION_DATE_KEY = "publication_date";

	/**
	 * The server id is also the primary key, so a parsed item with an id already in the table
	 * refers to that same row.
	 */
	@DatabaseField(columnName="_id", id=true)
	private String id;
	
	@DatabaseField(columnName="title")
	private String title;

	@DatabaseField(columnName="date")
	private long date;

	@DatabaseField(columnName="photo_url")
	private String photoUrl;

	@DatabaseField(columnName="share_url")
	private String shareUrl;

	@DatabaseField(columnName="video_url")
	private String videoUrl;
	
	@DatabaseField(columnName="description")
	private String description;

	@DatabaseField(columnName="publication_date")
	private long publicationDate;

	private boolean isDeleted;
	
	public News() {
		
	}
	
	/**
	 * This is the tombstone form that parse uses for deleted entries; every other field keeps its
	 * default, with null strings and 0 for both dates.
	 */
	public News(String id, boolean isDeleted) {
		this.id = id;
		this.isDeleted = isDeleted;
	}
	
	public News(String id, String title, long date, String photoUrl, String shareUrl, String videoUrl, String description, long publicationDate){
		this.id=id;
		this.title=title;
		this.date=date;
		this.photoUrl=photoUrl;
		this.shareUrl=shareUrl;
		this.videoUrl=videoUrl;
		this.description=description;
		this.publicationDate=publicationDate;
	}
	
    /**
     * Returns null only for a null object. optString yields an empty string rather than null for a
     * missing key, so an object without an id still produces an item whose id is empty.
     */
    public static News parse(JSONObject newsObject) {
    	News news = null;
    	if (newsObject != null) {
    		String id = newsObject.optString(NEWS_ID_KEY);
    		if (id != null) {
    			// Only a present and true deleted flag takes the tombstone path; a false or absent
    			// flag falls through to a full parse.
    			if (newsObject.has("deleted") && newsObject.optBoolean("deleted")) {
    				news = new News(id, newsObject.optBoolean("deleted"));
    			} else {
    				String title = newsObject.optString(NEWS_TITLE_KEY);
    				// optLong gives 0 when the key is missing or its value is not numeric, and the
    				// same holds for publicationDate below.
    				long date = newsObject.optLong(NEWS_DATE_KEY);
    				String photoUrl = newsObject.optString(NEWS_PHOTO_URL_KEY);
    				String shareUrl = newsObject.optString(NEWS_SHARE_URL_KEY);
    				String videoUrl = newsObject.optString(NEWS_VIDEO_URL_KEY);
    				String description = newsObject.optString(NEWS_DESCRIPTION_KEY);
    				long publicationDate = newsObject.optLong(NEWS_PUBLICATION_DATE_KEY);
    				news = new News(id, title, date, photoUrl, shareUrl, videoUrl, description, publicationDate);
    			}
    		}
    	}
    	return news;
    }

    /**
     * Unlike parse, this returns null for a null array instead of an empty list. An element that
     * is not a JSON object comes back null from optJSONObject, parse passes that null through, and
     * the element is skipped. For example, an array of two objects and one string yields two
     * items.
     */
    public static List<News> parseList(JSONArray jsonArray) {
    	List<News> allStories = null;
    	if (jsonArray != null) {
    		allStories = new ArrayList<News>();
            for (int position=0; position < jsonArray.length(); position++) {
            	JSONObject newObject = jsonArray.optJSONObject(position);
    			News parsedStory = News.parse(newObject);
            	if (parsedStory!=null)
    				allStories.add(parsedStory);
            }
    	}
		return allStories;
    }

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getDescription() {
		return description;
	}

	public long getPublicationDate() {
		return publicationDate;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public long getDate() {
		return date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPublicationDate(long publicationDate) {
		this.publicationDate = publicationDate;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
    
}
