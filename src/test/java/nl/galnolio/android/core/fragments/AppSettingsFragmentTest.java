/*
 * Exercises the settings screen in MainActivity: push registration, the push, alerts and Facebook
 * rows, reminders for artists marked going, and failures when talking to the server. Some of the
 * work the fragment starts runs on AsyncTask's thread pool and some through server requests. The
 * tests therefore wait either on values in SettingsStore or, in waitForTasks, for that pool to
 * drain. After every test the active Facebook session is closed and its token cleared.
 */
package nl.galnolio.android.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;

import com.facebook.Session;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.utils.SettingsStore;
import server.FestivalApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsFragmentTest {

	@After
	public void closeSession() {
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	/** Opens the settings tab and answers its fragment. */
	private static AppSettingsFragment openSettings(MainActivity activity) {
		// The idle commits the fragment, so its view and CheckBoxes exist before they are looked
		// up.
		activity.onScopeSelected("appSettings");
		shadowOf(Looper.getMainLooper()).idle();
		return (AppSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static CheckBox box(AppSettingsFragment fragment, int id) {
		return (CheckBox) fragment.getView().findViewById(id);
	}

	/** Waits until the background tasks (GCM registration, reminder sync) have ended. */
	private static void waitForTasks() throws Exception {
		// On Android, THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, which is what exposes the
		// active count and the queue.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both checks are needed, because a task can sit in the queue before any thread picks it
		// up.
		AppRule.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	@Test
	public void firstOpeningRegistersForPushAndTheRowsSwitchPushAlertsAndFacebook() throws Exception {
		MainActivity activity = AppRule.startMain();
		AppSettingsFragment settings = openSettings(activity);
		CheckBox push = box(settings, R.id.push_notifications);
		// On a first opening push is checked and registration starts by itself; the id arrives
		// later from a background task.
		assertTrue(push.isChecked());
		AppRule.waitFor(() -> SettingsStore.getGcmRegistrationId() != null);
		assertEquals(settings.registrationId, SettingsStore.getGcmRegistrationId());
		assertEquals(FestivalApp.getVersionCode(), SettingsStore.getAppVersion());

		// Off: the server knew the id (it answers 404 otherwise), so it is dropped here too.
		SettingsStore.setGcmUpdateRequired(true);
		push.performClick();
		AppRule.waitFor(() -> SettingsStore.getGcmRegistrationId() == null);
		assertFalse(SettingsStore.isNotifications());
		// A successful unregister also clears the update flag that was set just before it.
		assertFalse(SettingsStore.isGcmUpdateRequired());
		// On again: a fresh registration.
		push.performClick();
		AppRule.waitFor(() -> SettingsStore.getGcmRegistrationId() != null);

		// Facebook row: no session, so the tap signs nobody in; an opened session checks it, a tap signs out.
		CheckBox facebook = box(settings, R.id.login_facebook);
		// The tap goes to the overlay above the checkbox, not to the box; with no session open it
		// leaves the box unchecked.
		settings.getView().findViewById(R.id.facebook_overlay).performClick();
		assertFalse(facebook.isChecked());
		Session.openActiveSession("token", "fb1", "Anna");
		// Opening a session from outside the screen checks the box, so the row follows the session
		// state, not the tap.
		assertTrue(facebook.isChecked());
		settings.getView().findViewById(R.id.facebook_overlay).performClick();
		assertFalse(facebook.isChecked());
		assertFalse(Session.getActiveSession().isOpened());

		// Alerts on; Back saves the rows.
		box(settings, R.id.alerts_notifications).performClick();
		activity.onBackPressed();
		assertTrue(SettingsStore.isAlertsNotifications());
		// Notifications is still on, because push was switched back on earlier in this test.
		assertTrue(SettingsStore.isNotifications());
	}

	/** Switching alerts on sets the reminders of the artists already marked "going". */
	@Test
	@Config(instrumentedPackages = "nl.galnolio.android.core.utils.reminder")
	public void alertsOnSetsRemindersOfGoingArtists() throws Exception {
		// The reminder package is instrumented so that Robolectric's clock and AlarmManager
		// shadows apply to the code in it.
		MainActivity activity = AppRule.startMain();
		// a day before the festival, whatever today's date
		SystemClock.setCurrentTimeMillis(1814644800000L - 86400000L);
		Artist artist = FestivalApp.getDbHelper().getArtistDao().queryForId("a1");
		// r3 is the going answer, so a1 becomes an artist that should get a reminder.
		artist.setRsvpStatusId("r3");
		FestivalApp.getDbHelper().getArtistDao().update(artist);
		AppSettingsFragment settings = openSettings(activity);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		box(settings, R.id.alerts_notifications).performClick();
		// Reminders are set in the background, so the test waits for the alarm to be scheduled.
		AppRule.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
		// The alarm fires the scheduler's delay before 1814644800000, a time that lies in the
		// future of the clock set above.
		assertEquals(1814644800000L - FestivalApp.getReminderScheduler().getDelay(),
				shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	/**
	 * A registration the server doesn't take stores nothing, so the next opening tries again (and
	 * a server that no longer knows the app's token hands out a new one first).
	 */
	@Test
	public void failedRegistrationStoresNothingAndTheNextOpeningRetries() throws Exception {
		MainActivity activity = AppRule.startMain();
		// With the server stopped, registration fails and logs an onError line under
		// AppSettingsFragment.logTag; that line is what the test waits for.
		FestivalApiServer.stop();
		try {
			openSettings(activity);
			AppRule.waitFor(() -> ShadowLog.getLogsForTag(AppSettingsFragment.logTag).stream()
					.anyMatch(log -> log.msg.startsWith("GCM register - onError")));
			assertNull(SettingsStore.getGcmRegistrationId());
		} finally {
			AppRule.resetServer();
		}
		// Switching to another scope and back opens a new settings fragment, which tries again
		// because no id was stored.
		activity.onScopeSelected("news");
		openSettings(activity);
		AppRule.waitFor(() -> SettingsStore.getGcmRegistrationId() != null);
	}

	/**
	 * A stored id isn't registered again on opening; an id the server doesn't know can't be
	 * unregistered: it is kept and flagged for an update.
	 */
	@Test
	public void storedIdIsKeptWhenTheServerRefusesToUnregisterIt() throws Exception {
		MainActivity activity = AppRule.startMain();
		// A stored id with no update flag counts as already registered, so opening the screen must
		// not register again.
		SettingsStore.setGcmRegistrationId("stale-id");
		SettingsStore.setGcmUpdateRequired(false);
		AppSettingsFragment settings = openSettings(activity);
		// Draining the pool first ensures that no registration could still be running when the
		// field is checked.
		waitForTasks();
		// The fragment's own field stays null, which shows that it started no registration.
		assertNull(settings.registrationId);

		// Switching push off tries to unregister stale-id, which the server does not know.
		box(settings, R.id.push_notifications).performClick();
		AppRule.waitFor(SettingsStore::isGcmUpdateRequired);
		// The refused unregister keeps the id and sets the update flag, rather than dropping the
		// id.
		assertEquals("stale-id", SettingsStore.getGcmRegistrationId());
	}
}
