/*
 * Static wrapper over one private SharedPreferences file named Settings, holding app flags, map
 * defaults, push and social-login state and the API access token. Each setter gets a fresh editor
 * and commits a single key synchronously, ignoring the boolean that commit returns. Each getter
 * reads one key and falls back to a fixed default when the key is missing. saveToken splits the
 * access token across seven keys and getStoredToken rebuilds it, so the two must agree on key
 * names and types. FestivalApp's app context has to exist before any call.
 */
package nl.galnolio.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.network.AccessToken;

public class SettingsStore {

	public static void setMapInitialZoom(double zoom) {
		getPreferencesEditor().putFloat("map_initial_zoom", (float)zoom).commit();
	}
	
	public static void setAppVersion(int version) {
		getPreferencesEditor().putInt("app_version", version).commit();
	}
	
	public static void setSyncInfoSince(long time) {
		getPreferencesEditor().putLong("sync_info_since", time).commit();
	}
	
	public static void setDeviceId(String deviceId) {
		getPreferencesEditor().putString("deviceId", deviceId).commit();
	}

	public static void setEmpty(boolean empty) {
		getPreferencesEditor().putBoolean("empty", empty).commit();
	}
	
	/**
	 * Map values are stored as float, which keeps about seven significant digits: a latitude of
	 * 52.37312345 comes back as roughly 52.37312.
	 */
	public static void setMapInitialLat(double mapInitialLat) {
		getPreferencesEditor().putFloat("map_initial_lat", (float)mapInitialLat).commit();
	}

	public static void setAbout(String about) {
		getPreferencesEditor().putString("about", about).commit();
	}
	
	public static void setNotifications(boolean enabled) {
		getPreferencesEditor().putBoolean("notifications", enabled).commit();
	}
	
	public static void setMapInitialLong(double mapInitialLong) {
		getPreferencesEditor().putFloat("map_initial_long", (float)mapInitialLong).commit();
	}

	public static void setUuid(String uuid) {
		getPreferencesEditor().putString("uuid", uuid).commit();
	}

	public static void setAlertsNotifications(boolean alertsNotifications) {
		getPreferencesEditor().putBoolean("alerts_notifications", alertsNotifications).commit();
	}

	public static void setRecommendationStrategy(String recommendation) {
		getPreferencesEditor().putString("recommendation_strategy", recommendation).commit();
	}

	public static void setLoginFacebook(boolean login) {
		getPreferencesEditor().putBoolean("login_facebook", login).commit();
	}

	public static void setRsvpStrategy(String rsvp) {
		getPreferencesEditor().putString("rsvp_strategy", rsvp).commit();
	}

	public static void setFacebookRegistered(boolean registered) {
		getPreferencesEditor().putBoolean("facebook_registered", registered).commit();
	}

	public static void setGcmApiKey(String key) {
		getPreferencesEditor().putString("gcm_api_key", key).commit();
	}

	public static void setLoginSpotify(boolean login) {
		getPreferencesEditor().putBoolean("login_spotify", login).commit();
	}


	public static void setSenderId(String senderId) {
		getPreferencesEditor().putString("sender_id", senderId).commit();
	}
	
	public static void setRsvpInitialChange(boolean rsvpInitialChange) {
		getPreferencesEditor().putBoolean("rsvp_initial_change", rsvpInitialChange).commit();
	}

	public static void setGcmRegistrationId(String registrationId) {
		getPreferencesEditor().putString("gcm_registration_id", registrationId).commit();
	}

	public static void setGcmUpdateRequired(boolean updateRequired) {
		getPreferencesEditor().putBoolean("gcm_update_required", updateRequired).commit();
	}

	public static void setInitialOpening(boolean initialOpening) {
		getPreferencesEditor().putBoolean("initial_opening", initialOpening).commit();
	}	
	
	/**
	 * Returns 0 when no token creation time has been stored.
	 */
	private static long getCreatedDate() {
		return getPreferences().getLong("created_date", 0);
	}
	
	private static String getState() {
		return getPreferences().getString("state", null);
	}
	
	private static String getVisitorUuid() {
		return getPreferences().getString("visitor_uuid", null);
	}
	
	/**
	 * Returns null when no access_token is stored. Otherwise any missing companion key comes back
	 * as null or 0 rather than causing an error.
	 */
	public static AccessToken getStoredToken() {
		AccessToken token = null;
		if (getAccessToken() != null) {
			token = new AccessToken(getAccessToken(), getTokenType(), getExpiresIn(), getScope(), getState(), getVisitorUuid(), getCreatedDate());
		}
		return token;
	}
	
	/**
	 * All seven keys go in one commit, so they are written together. A null string value removes
	 * its key, because SharedPreferences treats putString with null as remove.
	 */
	public static void saveToken(AccessToken token) {
		getPreferencesEditor()
			.putString("access_token", token.getAccessToken())
			.putString("scope", token.getScope())
			.putString("token_type", token.getTokenType())
			.putLong("expires_in", token.getExpiresIn())
			.putString("state", token.getState())
			.putString("visitor_uuid", token.getVisitorUuid())
			.putLong("created_date", token.getCreatedAt())
			.commit();
	}
	
	/**
	 * Defaults to true, so a fresh install counts as empty until setEmpty(false) is stored.
	 */
	public static boolean isEmpty() {
		return getPreferences().getBoolean("empty", true);
	}
	
	public static String getDeviceId() {
		return getPreferences().getString("deviceId", null);
	}
	
	public static String getAbout() {
		return getPreferences().getString("about", null);
	}
	
	/**
	 * Notifications default to on, while alerts_notifications defaults to off.
	 */
	public static boolean isNotifications() {
		return getPreferences().getBoolean("notifications", true);
	}
		
	public static long getSyncInfoSince() {
		return getPreferences().getLong("sync_info_since", 0);
	}
	
	public static String getUuid() {
		return getPreferences().getString("uuid", null);
	}

	public static boolean isAlertsNotifications() {
		return getPreferences().getBoolean("alerts_notifications", false);
	}

	public static boolean isLoginFacebook() {
		return getPreferences().getBoolean("login_facebook", false);
	}

	public static boolean isFacebookRegistered() {
		return getPreferences().getBoolean("facebook_registered", false);
	}

	public static boolean isLoginSpotify() {
		return getPreferences().getBoolean("login_spotify", false);
	}

	public static String getSenderId() {
		return getPreferences().getString("sender_id", null);
	}

	/**
	 * rsvp_initial_change, gcm_update_required and initial_opening default to true on a fresh
	 * install, as empty and notifications do.
	 */
	public static boolean isRsvpInitialChange() {
		return getPreferences().getBoolean("rsvp_initial_change", true);
	}
	
	public static double getMapInitialLat() {
		// The stored float is widened to double here, but the precision lost when it was saved is
		// not recovered.
		return getPreferences().getFloat("map_initial_lat", 0);
	}
	
	public static float getMapInitialZoom() {
		return getPreferences().getFloat("map_initial_zoom", 0);
	}
	
	public static double getMapInitialLong() {
		return getPreferences().getFloat("map_initial_long", 0);
	}
	
	public static String getGcmRegistrationId() {
		return getPreferences().getString("gcm_registration_id", null);
	}

	public static int getAppVersion() {
		// Returns -1 when no version has been stored.
		return getPreferences().getInt("app_version", -1);
	}

	public static boolean isGcmUpdateRequired() {
		return getPreferences().getBoolean("gcm_update_required", true);
	}

	public static boolean isInitialOpening() {
		return getPreferences().getBoolean("initial_opening", true);
	}

	private static SharedPreferences getPreferences() {
		// Both helpers open the same named file. Android caches one instance per name within the
		// process, so repeated calls reuse it.
		return FestivalApp.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}
	
	private static SharedPreferences.Editor getPreferencesEditor() {
		// Each setter gets its own editor, so changes made by separate setters are committed one
		// by one, never batched.
		return FestivalApp.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
	}
	
	/**
	 * The token parts stay private; callers reach them only through getStoredToken.
	 */
	private static String getAccessToken() {
		return getPreferences().getString("access_token", null);
	}
	
	private static String getTokenType() {
		return getPreferences().getString("token_type", null);
	}
	
	private static String getScope() {
		return getPreferences().getString("scope", null);
	}
	
	private static long getExpiresIn() {
		return getPreferences().getLong("expires_in", 0);
	}
}
