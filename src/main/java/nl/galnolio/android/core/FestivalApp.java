/*
 * Keeps process-wide services as fields of the single Application instance and exposes them
 * through static methods that read that instance. onCreate stores the instance first, then reads
 * client, event and analytics keys from string resources. It then builds the network queue, a
 * persisted device id, the database helper, a disk-cached image loader on that queue, the photo
 * uploader, the app tracker, the reminder scheduler and the notification queue. The static getters
 * dereference instance, so they cannot be used before onCreate has run. Screen views and events go
 * both to the Google Analytics tracker and to Flurry.
 */
package nl.galnolio.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.deploygate.sdk.DeployGate;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.galnolio.android.core.db.DbHelper;
import nl.galnolio.android.core.gcm.NotificationQueue;
import nl.galnolio.android.core.utils.S3PhotoUploader;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.TypefaceHelper;
import nl.galnolio.android.core.utils.network.DiskImageCache;
import nl.galnolio.android.core.utils.network.SslHurlStack;
import nl.galnolio.android.core.utils.reminder.ReminderScheduler;

public class FestivalApp extends Application {
	/**
	 * Set from string resources in onCreate; null before that.
	 */
	public static String flurryApiKey;
	public static String clientId;
	public static String eventName;
	/**
	 * Assigned at the start of onCreate; every static getter reads its fields.
	 */
	private static FestivalApp instance;
	private static final String TAG = FestivalApp.class.getSimpleName();
	private TypefaceHelper typefaceHelper;
	private ContentType contentType;
	/**
	 * Set to true or false by activities as they resume and pause, as CameraActivity does.
	 */
	private boolean active = false;
	private DbHelper dbHelper;
	private ImageLoader imageLoader;
	private String deviceId;
	private S3PhotoUploader cloudStorage;
	private RequestQueue requestQueue;
	private ReminderScheduler reminderScheduler;
	private NotificationQueue notificationQueue;
	private Tracker tracker;

	/**
	 * Identifies which analytics tracker to use.
	 */
	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	public enum ContentType {
		ARTIST, PERFORMANCE
	};

	/**
	 * Cache for getOrCreateTracker, holding at most one tracker per TrackerType.
	 */
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * Hides the soft keyboard using the focused view's window token; with no focused view, nothing
	 * happens.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();

		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Reports the same name as a Google Analytics screen view and as a Flurry event, then writes
	 * it to the debug log.
	 */
	public static void sendScreenName(String screenName) {
		instance.tracker.setScreenName(screenName);
		instance.tracker.send(new HitBuilders.AppViewBuilder().build());
		FlurryAgent.logEvent(screenName);
		Log.d("GAV", " sendScreenName:" + screenName);
	}

	/**
	 * Picks one description in order of preference: the error's message, then the response status
	 * and body, then whether it was a timeout.
	 */
	public static void logVolleyError(String tag, VolleyError error, String message) {
		// The messages are composed but not written out.
		if (error.getMessage() != null) {
			error.getMessage();
		} else if (error.networkResponse != null) {
			if (error.networkResponse.data != null) {
				String logMessage = "volleyError: action:" + message + " status:"
						+ error.networkResponse.statusCode + " message: "
						+ new String(error.networkResponse.data);
			} else {
				String logMessage = "volleyError: action:" + message + " status:"
						+ error.networkResponse.statusCode + " message:null";
			}
		} else {
			if (error instanceof TimeoutError) {
				String logMessage = "volleyError: action:" + message + "  timeout error";
			} else {
				String logMessage = "volleyError: action:" + message + " networkResponse:null";
			}
		}
	}

	public static void sendEventNoop(String category, String action) {
	}

	/**
	 * For example, sendEvent("photo", "upload", "ok") sends category photo, action upload and
	 * label ok to Google Analytics, and logs Flurry event "photo" with parameter {upload=ok}.
	 */
	public static void sendEvent(String category, String action, String label) {
		instance.tracker.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
		FlurryAgent.logEvent(category, toMap(action, label));
		Log.d("GAV", "sendEvent category:" + category + " action:" + action + " label:(" + label
				+ ")");
	}

	/**
	 * Stored on the instance, so it needs onCreate to have run.
	 */
	public static void setActive(boolean active) {
		instance.active = active;
	}

	public static boolean isActive() {
		return instance.active;
	}

	/**
	 * Returns whether any activity can handle the given intent.
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
		// are the ones an implicit startActivity can reach. A null or empty result gives false.
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe = activities != null && activities.size() > 0;

		return isIntentSafe;
	}

	/**
	 * Builds a one-entry map with the action as key and the label as value.
	 */
	private static HashMap<String, String> toMap(String action, String label) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(action, label);
		return paramMap;
	}

	/**
	 * True only when the Play services check returns SUCCESS; any other result gives false.
	 */
	public static boolean isPlayServicesAvailable() {
		boolean playServicesAvailable = false;
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(FestivalApp.getAppContext()) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
			Log.d(TAG, "GooglePlayServices is available");
			playServicesAvailable = true;
		} else {
			Log.d(TAG, "GooglePlayServices not available");
		}
		return playServicesAvailable;
	}

	/**
	 * Returns -1 when the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode() {
		int versionCode = -1;
		try {
			versionCode = getAppContext().getPackageManager()
					.getPackageInfo(getAppContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static RequestQueue getRequestQueue() {
		return instance.requestQueue;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static String getAppDeviceId() {
		return instance.deviceId;
	}

	public static DbHelper getDbHelper() {
		return instance.dbHelper;
	}

	public static ImageLoader getImageLoader() {
		return instance.imageLoader;
	}

	/**
	 * Null when computeAppSignature could not produce a hash.
	 */
	public static String getAppSignature() {
		return instance.appSignature;
	}

	public static S3PhotoUploader getCloudStorage() {
		return instance.cloudStorage;
	}

	public static TypefaceHelper getTypefaceHelper() {
		return instance.typefaceHelper;
	}

	/**
	 * onCreate sets ARTIST first. The setter runs on the instance, while the static getter reads
	 * it back through instance.
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public static ContentType getContentType() {
		return instance.contentType;
	}

	public static ReminderScheduler getReminderScheduler() {
		return instance.reminderScheduler;
	}

	public static NotificationQueue getNotificationQueue() {
		return instance.notificationQueue;
	}

	private String appSignature;
	/**
	 * 20971520 is 20 × 1024 × 1024; it is the size limit passed to DiskImageCache.
	 */
	private static int maxCacheSize = 20971520;
	private static Bitmap.CompressFormat imageCompressFormat = Bitmap.CompressFormat.PNG;
	/**
	 * PNG is lossless, so Bitmap.compress ignores this quality value for it.
	 */
	private static int imageQuality = 100;

	public static Tracker getTracker() {
		return instance.tracker;
	}

	/**
	 * Hashes each signing certificate with "SHA" (SHA-1) and Base64-encodes the digest. Newlines
	 * are stripped because Base64.DEFAULT inserts line breaks. With several signatures, only the
	 * last hash is kept. If the package or algorithm lookup fails, the result is null.
	 */
	private String computeAppSignature() {
		String hash = null;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hash = new String(Base64.encodeToString(md.digest(), Base64.DEFAULT)
						.replace("\n", ""));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	/**
	 * Synchronized so that concurrent first calls for one type create a single tracker.
	 * APP_TRACKER is built from the property id string resource; the other type is built from the
	 * global_tracker XML config.
	 */
	synchronized Tracker getOrCreateTracker(TrackerType trackerType) {
		if (!trackers.containsKey(trackerType)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerType == TrackerType.APP_TRACKER) {
				t = analytics.newTracker(instance.getResources().getString(
						R.string.google_analytics_property_id));
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			trackers.put(trackerType, t);
		}
		return trackers.get(trackerType);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because later steps call getAppContext() and instance.getResources(),
		// which read this field.
		instance = this;
		active = false;
		clientId = instance.getResources().getString(R.string.client_id);
		eventName = instance.getResources().getString(R.string.event);
		flurryApiKey = instance.getResources().getString(R.string.flurry_api_key);
		setContentType(ContentType.ARTIST);

		//deploygate
		DeployGate.install(this);

		this.appSignature = computeAppSignature();
		this.requestQueue = Volley.newRequestQueue(this, new SslHurlStack(this));
		// On first run no id is stored, so a random UUID is generated and saved. Later launches
		// reuse it, keeping the id stable.
		this.deviceId = SettingsStore.getDeviceId();

		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			SettingsStore.setDeviceId(deviceId);
		}

		// Held for the life of the process and shared through getDbHelper().
		dbHelper = OpenHelperManager.getHelper(getAppContext(), DbHelper.class);
		// Needs the request queue built above. Images are cached on disk as PNG within
		// maxCacheSize.
		this.imageLoader = new ImageLoader(requestQueue, new DiskImageCache(getAppContext(),
				getPackageName(), maxCacheSize, imageCompressFormat, imageQuality));
		this.typefaceHelper = new TypefaceHelper();
		// Credentials, bucket and region all come from string resources.
		this.cloudStorage = new S3PhotoUploader(getString(R.string.aws_access_key_id),
				getString(R.string.aws_secret_key), getString(R.string.bucket),
				getString(R.string.region));

		// Created here because sendScreenName and sendEvent dereference it.
		this.tracker = getOrCreateTracker(TrackerType.APP_TRACKER);
		reminderScheduler = new ReminderScheduler(getApplicationContext(), new int[] {
				3, 4 });
		reminderScheduler.setDelay(900000L);
		reminderScheduler.rescheduleAllOnBoot();
		notificationQueue = new NotificationQueue(getApplicationContext());
	}

	/**
	 * Replaces the helper returned by getTypefaceHelper, which CameraActivity uses for its action
	 * bar title font.
	 */
	public void setTypefaceHelper(TypefaceHelper typefaceHelper) {
		this.typefaceHelper = typefaceHelper;
	}
}
