/*
 * Prepares the test environment before FestivalApp.onCreate runs. It gives the installed package a
 * signature, starts FestivalApiServer on a free port, and points the api_base_url and s3_endpoint
 * system properties at it. super.onCreate is called last, so the app starts with all of these
 * already in place.
 */
package nl.galnolio.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import server.FestivalApiServer;

/**
 * The host's side of the app's start (robolectric.properties names it): the installed package is
 * signed, as on a device, each test starts as a new process, and the app's API and S3 settings
 * point at the stand-in server on this machine.
 */
public class TestFestivalApp extends FestivalApp {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		try {
			// Asking for port 0 lets the server choose a free port, which start returns for the
			// base URL.
			String base = "http://127.0.0.1:" + FestivalApiServer.start(0);
			System.setProperty("api_base_url", base);
			// The API and S3 settings get the same base URL, so every request goes to the one
			// local server.
			System.setProperty("s3_endpoint", base);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A new process per test: ORMLite's helper is static and would keep the last test's database.
		OpenHelperManager.setHelper(null);
		super.onCreate();
	}
}
