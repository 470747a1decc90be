/*
 * Represents one photo of an event photo stream parsed from JSON, with no database mapping.
 * parseList reads a wrapper object that holds the stream array and a base URL. It parses each
 * element with parse and gives every photo that base URL plus a share URL derived from it.
 */
package nl.galnolio.android.core.db.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryItem {

	private String id;

	private long createdAt;

	private long updatedAt;

	private String imageUrl;

	private String visitorId;

	private boolean deleted;

	private String eventId;

	private String shareUrl;

	private String photoStreamBaseUrl;

	/**
	 * Sets every field except photoStreamBaseUrl and shareUrl, which only parseList fills in.
	 */
	public GalleryItem(String id, long createdAt, long updatedAt, String imageUrl, String visitorId, boolean deleted, String eventId) {
		this.id = id;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.imageUrl = imageUrl;
		this.visitorId = visitorId;
		this.deleted = deleted;
		this.eventId = eventId;
	}

	public static GalleryItem parse(JSONObject json) {
		GalleryItem photo = null;
		if (json != null) {
			String id = json.optString("id");
			// optString returns an empty string for a missing id, so every non-null object yields
			// a GalleryItem, possibly with an empty id.
			if (id != null) {
				// Timestamps default to 0 when absent or not numeric.
				long createdAt = json.optLong("created_at");
				long updatedAt = json.optLong("updated_at");
				String imageUrl = json.optString("image_url");
				String eventId = json.optString("event_id");
				// The visitorId field is filled from the visitor_url key.
				String visitorId = json.optString("visitor_url");
				// Deleted photos are parsed like any other and kept; only this flag records the
				// deletion.
				boolean deleted = json.optBoolean("deleted");

				photo = new GalleryItem(id, createdAt, updatedAt, imageUrl, visitorId, deleted, eventId);
			}
		}
		return photo;
	}

	/**
	 * json must be non-null. Returns null when photostream is not an array; otherwise returns a
	 * list in array order with non-object entries left out.
	 */
	public static List<GalleryItem> parseList(JSONObject json) {
		String photoStreamBaseUrl = json.optString("photostream_base_url");
		JSONArray photoStream = json.optJSONArray("photostream");
		List<GalleryItem> photoStreamList = null;
		if (photoStream !=null ){
			photoStreamList = new ArrayList<GalleryItem>();
			
			for (int i = 0; i < photoStream.length(); i++) {
				GalleryItem photo = GalleryItem.parse(photoStream.optJSONObject(i));
				if (photo != null) {
					photo.setPhotoStreamBaseUrl(photoStreamBaseUrl);
					// The share URL is the base URL, a slash and the photo id: base "B" and id
					// "42" give "B/42". A missing base key gives an empty string and so "/42".
					photo.setShareUrl(photoStreamBaseUrl.concat("/" + photo.getId()));
					photoStreamList.add(photo);
				}
			}
		}

		return photoStreamList;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getEventId() {
		return eventId;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPhotoStreamBaseUrl() {
		return photoStreamBaseUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPhotoStreamBaseUrl(String photoStreamBaseUrl) {
		this.photoStreamBaseUrl = photoStreamBaseUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

}
