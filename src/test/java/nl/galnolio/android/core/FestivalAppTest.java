/*
 * Checks that screen views, click events, sessions and crash reporting reach their libraries, by
 * reading back what each library recorded. Flurry state is read by reflection on FlurryAgent's
 * private static fields. Google Analytics hits come from the Tracker's sentHits list, and
 * HockeyApp's registration is captured by a shadow that replaces CrashManager.register. The first
 * test walks from the launcher's promo screen into MainActivity and checks each hit as it happens.
 * The second counts the hits produced by a single screen switch.
 */
package nl.galnolio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nl.galnolio.android.core.fragments.splash.PromoSplashFragment;

/**
 * instrumentedPackages makes Robolectric load the HockeyApp classes through its instrumenting
 * class loader, which is what lets the shadow replace a method of a class outside Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FestivalAppTest.ShadowCrashManager.class, instrumentedPackages = "net.hockeyapp.android")
public class FestivalAppTest {

	/** Records the app id HockeyApp's crash manager is registered with. */
	@Implements(net.hockeyapp.android.CrashManager.class)
	public static class ShadowCrashManager {
		/**
		 * Stays null until the app calls register.
		 */
		static String registeredAppId;

		@Implementation
		public static void register(Context context, String appId) {
			registeredAppId = appId;
		}
	}

	/**
	 * Reads a static field of FlurryAgent by name, ignoring its access modifier; an unknown name
	 * throws NoSuchFieldException.
	 */
	private static Object flurry(String field) throws Exception {
		Field f = com.flurry.android.FlurryAgent.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	private static int flurrySessions() throws Exception {
		return (Integer) flurry("openSessions");
	}

	private static String lastFlurryEvent() throws Exception {
		List<?> events = (List<?>) flurry("lastEvents");
		// Takes the newest event. An empty list throws IndexOutOfBoundsException, so this may only
		// be called after an event has been sent.
		return (String) events.get(events.size() - 1);
	}

	private static Map<String, String> lastHit() {
		// Same rule as for Flurry: at least one hit must already have been sent.
		List<Map<String, String>> hits = FestivalApp.getTracker().sentHits;
		return hits.get(hits.size() - 1);
	}

	@Test
	public void eventsScreensSessionsAndCrashReportingReachTheirServices() throws Exception {
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		// An activity in the Twitter package that accepts plain-text ACTION_SEND makes a share
		// target appear to be installed, so the share click has somewhere to go.
		shadowOf(FestivalApp.getAppContext().getPackageManager()).addActivityIfNotPresent(twitter);
		shadowOf(FestivalApp.getAppContext().getPackageManager()).addIntentFilterForActivity(twitter, send);

		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The launcher shows the promo fragment only after its first sync, so the looper is pumped
		// until that fragment is in place.
		AppRule.waitFor(() -> start.getSupportFragmentManager().findFragmentById(android.R.id.content)
				instanceof PromoSplashFragment);
		Fragment promo = start.getSupportFragmentManager().findFragmentById(android.R.id.content);
		promo.getView().findViewById(R.id.btn_share_twitter).performClick();
		// The click starts a chooser intent rather than the share activity itself.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(start).getNextStartedActivity().getAction());
		Map<String, String> event = lastHit();
		assertEquals("event", event.get("&t"));
		assertEquals("UI", event.get("&ec"));
		assertEquals("onClick", event.get("&ea"));
		// The label joins the click handler's name with the screen the click came from.
		assertEquals("shareOnTwitter - screen : Win backstage passes", event.get("&el"));
		// Flurry receives the same click as a single event string: the category followed by a map
		// from the action to the label.
		assertEquals("UI {onClick=shareOnTwitter - screen : Win backstage passes}", lastFlurryEvent());

		promo.getView().findViewById(R.id.next_menu_item).performClick();
		// The count is read before MainActivity starts, so the later assertions measure only the
		// session that activity opens and closes.
		int sessions = flurrySessions();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(start).getNextStartedActivity()).setup();
		// Building MainActivity registers HockeyApp with the id from the hockey_api_key string
		// resource.
		assertEquals(start.getString(R.string.hockey_api_key), ShadowCrashManager.registeredAppId);
		assertEquals(sessions + 1, flurrySessions());
		// The activity's first screen, artistList, is sent as an appview hit to Analytics and as
		// an event to Flurry.
		assertEquals("appview", lastHit().get("&t"));
		assertEquals("artistList", lastHit().get("&cd"));
		assertEquals("artistList", lastFlurryEvent());

		// Pausing and stopping the activity closes the Flurry session it opened, which brings the
		// count back to its earlier value.
		main.pause().stop();
		assertEquals(sessions, flurrySessions());
	}

	@Test
	public void aScreenSendsItsViewOnceAndPagesWithoutAnIdSendNone() throws Exception {
		MainActivity activity = AppRule.startMain();
		Tracker tracker = FestivalApp.getTracker();
		// Counting after startMain leaves out the views the first screen has already sent.
		int hits = tracker.sentHits.size();
		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		// Only one hit is added, even though both the timetable pager and its first page fragment
		// are resumed.
		assertTrue(activity.getTimetableFragment().getChildFragmentManager().getFragments().get(0).isResumed());
		assertEquals(hits + 1, tracker.sentHits.size());
		// The screen name carries an orientation suffix; the default test configuration is
		// portrait.
		assertEquals("timeLine-portrait", tracker.get("&cd"));
	}
}
