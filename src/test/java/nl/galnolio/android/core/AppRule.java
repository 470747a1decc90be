/*
 * Static helpers that Robolectric tests use to drive the app against the local FestivalApiServer.
 * waitFor is the core: it keeps running the main looper until a condition holds, so that callbacks
 * Volley posts back from its worker threads get to run. syncSeed calls ApiClient.syncNews and
 * waits on it through waitFor, and startMain runs syncSeed before it builds MainActivity.
 * resetServer depends on the api_base_url system property already being set. networkOff changes
 * the shadowed connectivity manager and returns a runnable that undoes the change.
 */
package nl.galnolio.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;
import server.FestivalApiServer;

/**
 * Test helpers shared by the job tests: run the main looper while Volley's threads talk to the
 * stand-in server, fill the database from it, open the main screen.
 */
public final class AppRule {

	private AppRule() {
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20000 ms of wall time. It is checked only while the condition is false,
		// so a condition that already holds returns after one final idle.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idling runs the tasks that Volley's response delivery has posted to the main looper.
			// Without it, the callbacks that make the condition true would never run on this
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives the network threads time to make progress between idles
			// instead of spinning.
			Thread.sleep(10);
		}
		// A last idle after the condition holds runs any work posted by the same callback that
		// made it true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the stand-in server a fresh state from its seed, on the port the app already uses. */
	public static void resetServer() throws Exception {
		int port = Integer.parseInt(System.getProperty("api_base_url").replaceAll(".*:", ""));
		// Stopping before starting throws away the server's state, and reusing the same port keeps
		// the base URL the app already holds valid.
		FestivalApiServer.stop();
		FestivalApiServer.start(port);
	}

	/** Fills the database through the app's own sync, as the launcher does on a first run. */
	public static void syncSeed() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The callbacks arrive on the main looper, so the done flag is only set while waitFor
		// below is pumping that looper.
		ApiClient.syncNews(new ApiCallback<JSONObject, VolleyError>() {
			@Override
			public void onSuccess(JSONObject response) {
				// Parsing comes before the empty flag is cleared, so if parseData throws, the flag
				// stays set.
				FestivalApp.getDbHelper().parseData(response, null);
				SettingsStore.setEmpty(false);
				done.set(true);
			}

			@Override
			public void onFailure(VolleyError error) {
				// Throwing inside a looper task makes a failed sync end the test as an error,
				// rather than as a timeout later on.
				throw new AssertionError(error);
			}
		}, 0);
		waitFor(done::get);
	}

	/** Fills the database, then opens the main screen past its first-opening hint. */
	public static MainActivity startMain() throws Exception {
		syncSeed();
		// The flag has to be set before the activity is built, because setup() runs onCreate
		// through onResume straight away.
		SettingsStore.setInitialOpening(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The idle commits the fragment transactions and posted work queued during setup, so the
		// returned activity already shows its first screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Takes the mobile and wifi networks away; the returned runnable brings them back. */
	public static Runnable networkOff(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original infos, which may be null, are captured before they are cleared so that the
		// returned runnable can put exactly them back.
		final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final ShadowConnectivityManager connectivity = shadowOf(manager);
		// With both types set to null, the connectivity manager reports neither a mobile nor a
		// wifi network.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		return () -> {
			connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		};
	}
}
