/*
 * Holds promo screens parsed from the server's JSON; they are kept in memory only and have no
 * table mapping. parseList is the only way in: it runs the private parse over each array element
 * and keeps every non-null result. The deleted and publish flags are stored as ordinary fields
 * rather than producing a tombstone, so callers receive deleted and unpublished screens as well
 * and must filter them through isDeleted and isPublished. Serializable allows a parsed screen to
 * be written out whole through Java serialization.
 */
package nl.galnolio.android.core.db.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoScreen implements Serializable {

	/**
	 * These are the JSON keys read by parse. Six of them name image and thumbnail URLs, one pair
	 * for each resolution variant.
	 */
	public static final String PROMO_SCREEN_ID_KEY = "id";
	public static final String PROMO_SCREEN_TITLE_KEY = "title";
	public static final String PROMO_SCREEN_PUBLISH_KEY = "publish";
	public static final String PROMO_SCREEN_DELETED_KEY = "deleted";
	public static final String PROMO_SCREEN_CREATED_AT_KEY = "created_at";
	public static final String PROMO_SCREEN_UPDATED_AT_KEY = "updated_at";
	public static final String PROMO_SCREEN_EVENT_ID_KEY = "event_id";
	public static final String PROMO_SCREEN_SHARE_URL_KEY = "share_url";
	public static final String PROMO_SCREEN_TEXT_KEY = "text";
	public static final String PROMO_SCREEN_RETINA_4_IMAGE_KEY = "retina4_image_url";
	public static final String PROMO_SCREEN_RETINA_4_THUMB_KEY = "retina4_image_url_thumb";
	public static final String PROMO_SCREEN_RETINA_5_IMAGE_KEY = "retina5_image_url";
	public static final String PROMO_SCREEN_RETINA_5_THUMB_KEY = "retina5_image_url_thumb";
	public static final String PROMO_SCREEN_NON_RETINA_IMAGE_KEY = "non_retina_image_url";
	public static final String PROMO_SCREEN_NON_RETINA_THUMB_KEY = "non_retina_image_url_thumb";

	private String id;
	private String title;
	private boolean isPublished;
	private boolean isDeleted;
	private long createdAt;
	private long updatedAt;
	private String eventId;
	private String shareUrl;
	private String text;
	private String retina4ImageUrl;
	private String retina4ThumbUrl;
	private String retina5ImageUrl;
	private String retina5ThumbUrl;
	private String nonRetinaImageUrl;
	private String nonRetinaThumbUrl;

	/**
	 * This is the only constructor, so every instance starts with all fifteen values supplied
	 * explicitly; there is no no-arg form.
	 */
	public PromoScreen(String id, String title, boolean isPublished, boolean isDeleted, long createdAt, long updatedAt, String eventId, String shareUrl, String text, String retina4ImageUrl, String retina4ThumbUrl, String retina5ImageUrl, String retina5ThumbUrl, String nonRetinaImageUrl, String nonRetinaThumbUrl) {
		this.id = id;
		this.title = title;
		this.isPublished = isPublished;
		this.isDeleted = isDeleted;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.eventId = eventId;
		this.shareUrl = shareUrl;
		this.text = text;
		this.retina4ImageUrl = retina4ImageUrl;
		this.retina4ThumbUrl = retina4ThumbUrl;
		this.retina5ImageUrl = retina5ImageUrl;
		this.retina5ThumbUrl = retina5ThumbUrl;
		this.nonRetinaImageUrl = nonRetinaImageUrl;
		this.nonRetinaThumbUrl = nonRetinaThumbUrl;
	}

	/**
	 * Returns null only for a null object. Every key is optional: strings default to empty, flags
	 * to false and timestamps to 0.
	 */
	private static PromoScreen parse(JSONObject promoScreenObject) {
		PromoScreen promoScreen = null;
		if (promoScreenObject != null) {
			String id = promoScreenObject.optString(PROMO_SCREEN_ID_KEY);
			String title = promoScreenObject.optString(PROMO_SCREEN_TITLE_KEY);
			boolean isPublished = promoScreenObject.optBoolean(PROMO_SCREEN_PUBLISH_KEY);
			// Unlike the other models, a true deleted value does not cut the parse short; the full
			// screen is still built with the flag set.
			boolean isDeleted = promoScreenObject.optBoolean(PROMO_SCREEN_DELETED_KEY);
			// optLong gives 0 for a missing or non-numeric value, so the created and updated times
			// are 0 when absent.
			long createdAt = promoScreenObject.optLong(PROMO_SCREEN_CREATED_AT_KEY);
			long updatedAt = promoScreenObject.optLong(PROMO_SCREEN_UPDATED_AT_KEY);
			// eventId and shareUrl are null when their key is absent, unlike the other strings,
			// which become empty. Callers can therefore tell a missing event id from an empty one.
			String eventId = promoScreenObject.has(PROMO_SCREEN_EVENT_ID_KEY) ? promoScreenObject.optString(PROMO_SCREEN_EVENT_ID_KEY) : null;
			String shareUrl = promoScreenObject.has(PROMO_SCREEN_SHARE_URL_KEY) ? promoScreenObject.optString(PROMO_SCREEN_SHARE_URL_KEY) : null;
			String text = promoScreenObject.optString(PROMO_SCREEN_TEXT_KEY);
			// All six URLs are read independently; a missing variant leaves an empty string rather
			// than falling back to another variant.
			String retina4ImageUrl = promoScreenObject.optString(PROMO_SCREEN_RETINA_4_IMAGE_KEY);
			String retina4ThumbUrl = promoScreenObject.optString(PROMO_SCREEN_RETINA_4_THUMB_KEY);
			String retina5ImageUrl = promoScreenObject.optString(PROMO_SCREEN_RETINA_5_IMAGE_KEY);
			String retina5ThumbUrl = promoScreenObject.optString(PROMO_SCREEN_RETINA_5_THUMB_KEY);
			String nonRetinaImageUrl = promoScreenObject.optString(PROMO_SCREEN_NON_RETINA_IMAGE_KEY);
			String nonRetinaThumbUrl = promoScreenObject.optString(PROMO_SCREEN_NON_RETINA_THUMB_KEY);
			promoScreen = new PromoScreen(id, title, isPublished, isDeleted, createdAt, updatedAt, eventId, shareUrl, text, retina4ImageUrl, retina4ThumbUrl, retina5ImageUrl, retina5ThumbUrl, nonRetinaImageUrl, nonRetinaThumbUrl);
		}
		return promoScreen;
	}

	/**
	 * The array must not be null, because length() would throw. Elements that are not objects come
	 * back null from optJSONObject and are skipped. The list keeps array order and may hold
	 * deleted or unpublished screens.
	 */
	public static List<PromoScreen> parseList(JSONArray jsonArray) {
		List<PromoScreen> allPromoScreens = new ArrayList<PromoScreen>();
		for (int position = 0; position < jsonArray.length(); position++) {
			JSONObject promoScreenObject = jsonArray.optJSONObject(position);
			PromoScreen parsedScreen = PromoScreen.parse(promoScreenObject);
			if (parsedScreen != null)
				allPromoScreens.add(parsedScreen);
		}
		return allPromoScreens;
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

	public String getNonRetinaImageUrl() {
		return nonRetinaImageUrl;
	}

	public String getNonRetinaThumbUrl() {
		return nonRetinaThumbUrl;
	}

	public String getRetina4ImageUrl() {
		return retina4ImageUrl;
	}

	public String getRetina4ThumbUrl() {
		return retina4ThumbUrl;
	}

	public String getRetina5ImageUrl() {
		return retina5ImageUrl;
	}

	public String getRetina5ThumbUrl() {
		return retina5ThumbUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * This mirrors the JSON deleted flag; parseList does not drop deleted screens, so filtering on
	 * this is left to the caller.
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * This reflects the publish key, and is false when the key is missing.
	 */
	public boolean isPublished() {
		return isPublished;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNonRetinaImageUrl(String nonRetinaImageUrl) {
		this.nonRetinaImageUrl = nonRetinaImageUrl;
	}

	public void setNonRetinaThumbUrl(String nonRetinaThumbUrl) {
		this.nonRetinaThumbUrl = nonRetinaThumbUrl;
	}

	public void setPublished(boolean isPublished) {
		this.isPublished = isPublished;
	}

	public void setRetina4ImageUrl(String retina4ImageUrl) {
		this.retina4ImageUrl = retina4ImageUrl;
	}

	public void setRetina4ThumbUrl(String retina4ThumbUrl) {
		this.retina4ThumbUrl = retina4ThumbUrl;
	}

	public void setRetina5ImageUrl(String retina5ImageUrl) {
		this.retina5ImageUrl = retina5ImageUrl;
	}

	public void setRetina5ThumbUrl(String retina5ThumbUrl) {
		this.retina5ThumbUrl = retina5ThumbUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
