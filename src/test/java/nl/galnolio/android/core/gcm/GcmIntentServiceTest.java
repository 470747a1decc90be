/*
 * Checks GCM push handling end to end under Robolectric. push broadcasts a RECEIVE intent, idles
 * the main looper so the manifest's receiver runs, takes the service that receiver started and
 * runs GcmIntentService on it, then waits until the wake lock is released. Notifications are read
 * from the shadow NotificationManager. tap sends a notification's content intent and builds the
 * MainActivity it starts, returning the fragment shown in R.id.content. The tests seed through
 * AppRule.syncSeed, or leave the data out or stop FestivalApiServer, to cover known, unknown and
 * unreachable items.
 */
package nl.galnolio.android.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.artists.ArtistDetailsFragment;
import nl.galnolio.android.core.fragments.news.NewsDetailFragment;
import nl.galnolio.android.core.utils.SettingsStore;
import server.FestivalApiServer;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<Notification> notifications() {
		// Every notification posted so far in the test, earlier ones included.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Sends a push message as the GCM service broadcasts it, then runs the service the manifest's
	 * receiver started for it.
	 */
	private static void push(String messageType, String message, String id, String tpage) throws Exception {
		// The category is the app's package name, as the GCM service addresses its broadcasts.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("message", message).putExtra("id", id).putExtra("tpage", tpage);
		// A null type leaves message_type out, which the tests use for a plain message.
		if (messageType != null)
			push.putExtra("message_type", messageType);
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService takes the intent off the shadow's list, so each push sees only the
		// service it started.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Nothing shows that the work is done by the time startCommand returns, so the wait below
		// is what orders one push after the last.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		// The service's last step releases the receiver's wake lock.
		AppRule.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Taps the notification and opens the screen it starts. */
	private static Fragment tap(Notification notification) throws Exception {
		// The shadow records the activity that the pending intent starts, and
		// getNextStartedActivity then returns it.
		notification.contentIntent.send();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		SettingsStore.setInitialOpening(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The texts of the notifications shown, in no particular order. */
	private static Set<String> texts() {
		// A set, so order does not matter and duplicate texts count once.
		Set<String> texts = new HashSet<>();
		for (Notification notification : notifications())
			texts.add(text(notification));
		return texts;
	}

	private static Notification find(String text) {
		for (Notification notification : notifications())
			if (text(notification).equals(text))
				return notification;
		// Throws rather than returning null, so a failure names the missing text.
		throw new AssertionError("no notification " + text);
	}

	@Test
	public void pushMessageBecomesANotificationWhoseTapOpensTheArtist() throws Exception {
		// Seeded first, so a2 is known and its notification is shown without a sync.
		AppRule.syncSeed();
		push(null, "Mira Vale plays tonight", "a2", "artist");
		AppRule.waitFor(() -> notifications().size() == 1);
		Notification notification = notifications().get(0);
		assertEquals(app().getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Mira Vale plays tonight", text(notification));

		Fragment shown = tap(notification);
		assertTrue(shown instanceof ArtistDetailsFragment);
		assertEquals("Mira Vale", ((TextView) shown.getView().findViewById(R.id.artist_name)).getText().toString());
	}

	/**
	 * A message about an item the database doesn't hold yet waits for a sync; the sync brings the
	 * news item and its tap opens it. One the sync doesn't bring is dropped, as is every message
	 * while the sync fails, and the queue goes on with the next message.
	 */
	@Test
	public void unknownItemIsSyncedBeforeItsNotificationAndOpensTheNews() throws Exception {
		// Nothing is seeded here, so n2 is unknown. The four artists found afterwards show that
		// the sync this push started brought the whole seed.
		push(null, "New aftermovie", "n2", "news_details");
		AppRule.waitFor(() -> notifications().size() == 1);
		assertEquals(4, FestivalApp.getDbHelper().getArtistDao().countOf());

		// n9 is not in the sync and is dropped; a1 is now known, so the count of two shows that
		// the queue went on past the dropped message.
		push(null, "Gone", "n9", "news_details");
		push(null, "Still there", "a1", "artist");
		AppRule.waitFor(() -> notifications().size() == 2);
		assertTrue(texts().contains("Still there"));

		// With the server down, a9 cannot be synced and is dropped. The message with no id needs
		// no sync and is still shown.
		FestivalApiServer.stop();
		try {
			push(null, "Unreachable", "a9", "artist");
			push(null, "Without an item", null, "artist");
			AppRule.waitFor(() -> notifications().size() == 3);
			assertTrue(texts().contains("Without an item"));
		} finally {
			// Runs even when an assertion fails, so the server is back for later tests.
			AppRule.resetServer();
		}

		Fragment shown = tap(find("New aftermovie"));
		assertTrue(shown instanceof NewsDetailFragment);
		assertEquals("Aftermovie 2026", ((TextView) shown.getView().findViewById(R.id.news_title)).getText().toString());
	}

	/**
	 * "none" (in any case) means no item: shown at once, and its tap opens no details. No target
	 * page, or a message type other than a plain message, shows nothing; each releases the wake lock.
	 */
	@Test
	public void messagesWithoutItemOrPageOrOfOtherTypes() throws Exception {
		// Seeded, so a1 is known and nothing below is held back by a sync.
		AppRule.syncSeed();
		push(null, "No page", "a1", "");
		push("deleted_messages", "Deleted", "a1", "artist");
		push("send_error", "Error", "a1", "artist");
		// Upper case "NONE" shows the check ignores case.
		push(null, "Doors open", "NONE", "artist");
		// Each push has already waited for its wake lock, so the earlier three are handled and
		// left no notification.
		AppRule.waitFor(() -> notifications().size() == 1);
		assertEquals("Doors open", text(notifications().get(0)));

		Fragment shown = tap(notifications().get(0));
		assertFalse(shown instanceof ArtistDetailsFragment);
		// The intent the tap opened carries no target page.
		assertNull(shown.getActivity().getIntent().getStringExtra("extraGCMTargetPage"));
	}
}
