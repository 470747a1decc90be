/*
 * Builds Volley requests for the app's HTTP API and adds each one to the shared request queue from
 * FestivalApp. Every call pairs a response listener that hands results to the caller's ApiCallback
 * with an error listener built from the same arguments, so the error path still knows the original
 * parameters. SetRsvpTokenCallback uses this to call setMyRsvp again once a new token is stored.
 * URLs start from getBaseUrl, with apiUrl adding /api. Form bodies go through encodeParams, and
 * isUnauthorized is the shared 401 check. isNetworkAvailable is a separate connectivity probe that
 * sends no request.
 */
package nl.galnolio.android.core.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.UploadProgressListener;
import nl.galnolio.android.core.utils.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api client, which handles the API requests
 *
 */
public class ApiClient {

	public static final String TAG = ApiClient.class.getSimpleName();

	/**
	 * Uses form-style encoding with UTF-8, so spaces become plus signs: "a b&c" gives "a+b%26c".
	 * Java requires UTF-8 support, so the catch is not expected to run.
	 */
	private static String urlEncode(String value) {
		String encodedUrl = "";
		try {
			encodedUrl = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return encodedUrl;
	}

	/**
	 * Computed once when the class loads. A later change to the api_base_url property does not
	 * reach apiUrl, though calls that use getBaseUrl directly do see it.
	 */
	private static final String apiUrl = getBaseUrl() + "/api";

	public static void uploadPhoto(File photo, ApiCallback listener, UploadProgressListener... listeners) {
		// The trailing true is the single extra argument, which S3PhotoUploader.uploadPhoto reads
		// as the public-access flag.
		FestivalApp.getCloudStorage().uploadPhoto(photo, new S3UploadListener(listener, listeners), true);
	}

	public static void registerPushToken(String pushToken, ApiCallback<JSONObject, VolleyError> listener) {
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("reg_id", pushToken);

		AuthFormJsonRequest formParamsRequest = new AuthFormJsonRequest(Request.Method.PUT, apiUrl + "/push_messaging/register/android",
			null,
			new ApiResponseForwarder(listener),
			new GcmRegistrationErrorListener(pushToken, listener),
			formParams);

		FestivalApp.getRequestQueue().add(formParamsRequest);
	}

	/**
	 * Posts to base URL plus /oauth/token, outside /api. Each request sends a fresh random state.
	 * uuid is included only when a non-empty one is stored; TextUtils.isEmpty treats null as empty
	 * too.
	 */
	public static void requestOAuthToken(ApiCallback listener) {
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("response_type", "token");
		// If the running package is the core package itself, a fixed bundle id is sent instead;
		// any other package sends its own name.
		String appId = FestivalApp.getAppContext().getPackageName().equals("nl.galnolio.android.core") ?  "nl.galnolio.android.indian" : FestivalApp.getAppContext().getPackageName();
		formParams.put("bundle_id", appId);
		formParams.put("key_hash", FestivalApp.getAppSignature());
		formParams.put("client_id", FestivalApp.clientId);
		formParams.put("scope", "read write");
		formParams.put("event", FestivalApp.eventName);
		formParams.put("state", UUID.randomUUID().toString());
		formParams.put("visitor_uuid", FestivalApp.getAppDeviceId());
		if (!TextUtils.isEmpty(SettingsStore.getUuid())) {
			formParams.put("uuid", SettingsStore.getUuid());
		}

		FormJsonRequest formParamsRequest = new FormJsonRequest(Request.Method.POST, getBaseUrl() + "/oauth/token",
			null,
			new AccessTokenResponseListener(listener),
			new ForwardingErrorListener(listener),
			formParams);

		FestivalApp.getRequestQueue().add(formParamsRequest);
	}

	public static void addPhotostreamImage(ApiCallback listener, String url) {
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("image_url", url);

		AuthFormJsonRequest formParamsRequest = new AuthFormJsonRequest(Request.Method.POST, apiUrl + "/photostream",
			null,
			new ConstantValueResponseListener(listener, url),
			new PhotoErrorListener(listener, url),
			formParams);

		FestivalApp.getRequestQueue().add(formParamsRequest);
	}

	public static void fetchPhotostream(ApiCallback listener, int page, int limit, long since) {
		// Example: page 2, limit 20 and since 0 give /api/photostream?page=2&limit=20&since=0.
		AuthJsonRequest request = new AuthJsonRequest(apiUrl + "/photostream?page=" + page + "&limit=" + limit + "&since=" + since, null,
			new ApiResponseForwarder(listener),
			new RetryWithIntArgsErrorListener(listener, page, limit, since));

		FestivalApp.getRequestQueue().add(request);
	}

	public static void setMyRsvp(ApiCallback<JSONObject, VolleyError> listener, int rsvp, String id) {
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("my_rsvp", String.valueOf(rsvp));

		// The content type picks the id field: artist_id for ARTIST, performance_id otherwise.
		// rsvp is sent as its decimal string in a url-encoded body.
		if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
			formParams.put("artist_id", id);
		} else {
			formParams.put("performance_id", id);
		}

		FormEncodedRequest formParamsRequest = new FormEncodedRequest(Request.Method.PUT, apiUrl + "/my/rsvp",
			null,
			new ApiResponseForwarder(listener),
			new SetRsvpErrorListener(listener, rsvp, id),
			formParams);

		FestivalApp.getRequestQueue().add(formParamsRequest);
	}

	public static void syncNews(ApiCallback listener, long since) {
		StringBuilder params = new StringBuilder();
		// A since of 0 leaves the parameter out, giving /api/sync?news_format=html, while 1500
		// appends &since=1500. This URL is built from getBaseUrl rather than apiUrl.
		if (since != 0) {
			params.append("&since=" + String.valueOf(since));
		}
		AuthJsonRequest request = new AuthJsonRequest(getBaseUrl() + "/api/sync?news_format=html" + params.toString(), null,
			new ApiResponseForwarder(listener),
			new RefreshTokenErrorListener(listener, since));

		FestivalApp.getRequestQueue().add(request);
	}

	public static void fetchRecommendedArtists(ApiCallback<JSONObject, VolleyError> listener, String artistId, int page, int limit) {
		// Values are joined as given: artist 7, page 1 and limit 10 give
		// artist_id=7&page=1&limit=10.
		String query = "artist_id=" + artistId;
		query += "&page=" + String.valueOf(page);
		query += "&limit=" + String.valueOf(limit);
		AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, apiUrl + "/recommended_artists" + "?" + query, null,
			new ApiResponseForwarder(listener),
			new TokenRetryIntsErrorListener(listener, artistId, page, limit));

		FestivalApp.getRequestQueue().add(request);
	}

	public static void registerSocialLogin(ApiCallback<JSONObject, VolleyError> listener, String token, String userId, String type) {
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("token", token);
		formParams.put("user_id", userId);
		formParams.put("type", type);

		FormBodyRequest formBodyRequest = new FormBodyRequest(Request.Method.POST, apiUrl + "/my/social/register",
			null,
			new ApiResponseForwarder(listener),
			new SocialProfileErrorListener(listener, token, userId, type),
			formParams);

		FestivalApp.getRequestQueue().add(formBodyRequest);
	}

	/**
	 * Returns true if mobile, Wi-Fi, WiMAX, Bluetooth or Ethernet is
	 * connected or still connecting, so true does not guarantee a usable link yet. Newer types are
	 * queried only on SDK levels that define them, and any exception yields false.
	 */
	public static boolean isNetworkAvailable() {
		boolean status = false;
		try{
			State mobile = null;
			State wifi = null;
			State wimax = null;
			State bluetooth = null;
			State ethernet = null;
			ConnectivityManager cm = (ConnectivityManager)FestivalApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for network types the device lacks, which is why each
			// state is read only after a null check.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			}
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			}

			if (wifi != null)
				Log.d(TAG, "WiFi State: " + wifi);
			if (mobile != null)
				Log.d(TAG, "3G State: " + mobile);

			// Each check can only set status to true, so a single connected or connecting network
			// of any type is enough.
			if (( mobile == State.CONNECTED) || (mobile == State.CONNECTING) ) {
				status = true;
			}
			if (( wifi == State.CONNECTED) || (wifi == State.CONNECTING))  {
				status = true;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) != null) {
					wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).getState();
				}
				if (wimax != null)
					Log.d(TAG, "Wimax State: " + wimax);

				if (( wimax == State.CONNECTED) || (wimax == State.CONNECTING))  {
					status = true;
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH) != null) {
					bluetooth = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH).getState();
				}
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null) {
					ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getState();
				}

				if (bluetooth != null)
					Log.d(TAG, "Bluetooth State: " + bluetooth);
				if (ethernet != null)
					Log.d(TAG, "Ethernet State: " + ethernet);

				if (( bluetooth == State.CONNECTED) || (bluetooth == State.CONNECTING))  {
					status = true;
				}
				if (( ethernet == State.CONNECTED) || (ethernet == State.CONNECTING))  {
					status = true;
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e(TAG, "Error while checking network status" + e.getMessage());
			else
				Log.e(TAG, "Unknown error while checking network status: " + e.getClass().getName());
			e.printStackTrace();
			status = false;
		}

		return status;
	}

	/**
	 * The system property api_base_url, when set, wins over the api_base_url setting.
	 */
	private static String getBaseUrl() {
		return System.getProperty("api_base_url", FestivalApp.getAppContext().getString(R.string.api_base_url));
	}

	public static void unregisterPushToken(final String token, ApiCallback<JSONObject, VolleyError> listener) {
		// The token is URL-encoded because it travels in the query string of this DELETE.
		AuthJsonRequest jsObjRequest = new AuthJsonRequest(Request.Method.DELETE, apiUrl + "/push_messaging/unregister/android?reg_id=" + urlEncode(token),
			null,
			new ApiResponseForwarder(listener),
			new AuthRetryErrorListener(token, listener));

		FestivalApp.getRequestQueue().add(jsObjRequest);
	}

	public static void fetchMyRsvps(ApiCallback<JSONObject, VolleyError> listener) {
		// JsonResponseListener casts the response to JSONObject before calling onSuccess.
		AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.GET, apiUrl + "/my/rsvp", null,
			new JsonResponseListener(listener),
			new MyRsvpErrorListener(listener));

		FestivalApp.getRequestQueue().add(jsonObjectRequest);
	}

	public static void fetchSocialFriends(ApiCallback<JSONObject, VolleyError> listener, String contentId) {
		// Example: ARTIST content with id 42 gives /api/my/social/friends?artist_id=42; any other
		// content type uses performance_id.
		StringBuilder builder = new StringBuilder();
		builder.append("?");

		if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
			builder.append("artist_id=" + contentId);
		} else {
			builder.append("performance_id=" + contentId);
		}

		AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(apiUrl + "/my/social/friends" + builder.toString(), null,
			new ApiResponseForwarder(listener),
			new TokenRetryStringErrorListener(listener, contentId));

		FestivalApp.getRequestQueue().add(jsonObjectRequest);
	}

	static boolean isUnauthorized(VolleyError error) {
		boolean unauthorized = false;
		// True only for a 401 that came with body data, so a 401 without data returns false. The
		// body is parsed only to log it, and a parse failure leaves the result true.
		if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode == 401) {
			unauthorized = true;
			try {
				JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
				Log.d(TAG, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return unauthorized;
	}

	/**
	 * Writes key=value pairs, each followed by an ampersand, so {reg_id: "a b"} becomes
	 * reg_id=a+b& with a trailing ampersand. HashMap iteration decides the pair order, and an
	 * empty map gives an empty body.
	 */
	static byte[] encodeParams(Map<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
		}
	}

	public static void fetchPublishedAdScreens(ApiCallback<JSONObject, VolleyError> listener) {
		AuthJsonRequest request = new AuthJsonRequest(apiUrl + "/published_ad_screens", null,
			new ApiResponseForwarder(listener),
			new RetryErrorListener(listener));

		FestivalApp.getRequestQueue().add(request);
	}

	public static void fetchAttendees(ApiCallback<JSONObject, VolleyError> listener, String contentId) {
		String baseApiUrl = "";
		// Example: ARTIST with id 42 gives /api/artists/attendees/42; otherwise the URL is
		// /api/performances/attendees/42.
		if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
			baseApiUrl = apiUrl + "/artists";
		} else {
			baseApiUrl = apiUrl + "/performances";
		}
		AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.GET, baseApiUrl + "/attendees/" + contentId, null,
			new ApiResponseForwarder(listener),
			new ErrorForwarder(listener));

		FestivalApp.getRequestQueue().add(jsonObjectRequest);
	}
}
