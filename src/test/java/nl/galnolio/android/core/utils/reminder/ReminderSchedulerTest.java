/*
 * Checks the reminder flow. openLanterns starts the main screen, sets the clock and the alerts
 * setting, and opens a1's details. rsvp taps the button of one code and waits until the
 * scheduler's taskQueue is empty; the scheduled alarms and stored ReminderEvent rows are checked
 * after that. Firing the alarm leads to StartActivity with a NotifyDialogFragment whose OK opens
 * MainActivity on the artist. The tests that start with boot or the popup build that state
 * directly. @After cancels and stops the request queue so late answers do not reach the next
 * test's screens.
 */
package nl.galnolio.android.core.utils.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.StartActivity;
import nl.galnolio.android.core.components.RsvpItemView;
import nl.galnolio.android.core.db.models.ReminderEvent;
import nl.galnolio.android.core.fragments.NotifyDialogFragment;
import nl.galnolio.android.core.fragments.artists.ArtistDetailsFragment;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.SettingsStore;

/**
 * J10, reminders: an RSVP of code 3 or 4 on an artist's details while alerts are on sets an alarm
 * 15 minutes before its performance; the alarm's receiver opens the launcher's popup, whose OK
 * opens the artist. The reminder package is instrumented so that the "now" it reads is
 * Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.galnolio.android.core.utils.reminder")
public class ReminderSchedulerTest {

	/** Seed p2, The Lanterns (a1) on the Main Stage: 3 July 2027 20:00 UTC. */
	private static final long LANTERNS_START = 1814644800000L;
	/**
	 * 15 minutes times 60 seconds times 1000 ms gives 900000 ms, the lead time of a reminder
	 * before its performance.
	 */
	private static final long FIFTEEN_MINUTES = 900000L;

	@After
	public void dropPendingRequests() {
		// Answers still on their way must not reach this test's screens during the next test.
		FestivalApp.getRequestQueue().cancelAll(request -> true);
		// Stopped after cancelAll, so nothing already queued is dispatched once the test ends.
		FestivalApp.getRequestQueue().stop();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The main screen at the given time, with a1's details open and alerts set as given. */
	private static MainActivity openLanterns(long now, boolean alerts) throws Exception {
		MainActivity activity = AppRule.startMain();
		// Set after startMain and before the details open, so the scheduler reads this time when
		// the RSVP is tapped.
		SystemClock.setCurrentTimeMillis(now);
		SettingsStore.setAlertsNotifications(alerts);
		List<KeyValue> arguments = new ArrayList<KeyValue>();
		arguments.add(new KeyValue("id", "a1"));
		arguments.add(new KeyValue("scope", "from_artist_list"));
		activity.showFragmentWithArguments(activity.getArtistDetailsFragment(), arguments, true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the RSVP button of that code and waits until its reminder task (if any) has run. */
	private static void rsvp(MainActivity activity, int code) throws Exception {
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.my_rsvp_container);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			RsvpItemView button = (RsvpItemView) buttons.getChildAt(i);
			// Every button with the matching code is clicked through its overlay view; if none
			// matches, nothing is clicked and the wait below ends at once.
			if (button.getRsvpCode() == code) {
				button.findViewById(R.id.overlay).performClick();
			}
		}
		// The test reads the scheduler's queue directly: it counts as done only when every task it
		// started is gone.
		AppRule.waitFor(() -> FestivalApp.getReminderScheduler().taskQueue.isEmpty());
	}

	private static long storedReminders() throws Exception {
		return FestivalApp.getDbHelper().getReminderEventDao().countOf();
	}

	@Test
	public void goingSetsAnAlarmWhosePopupOpensTheArtist() throws Exception {
		// One hour before 20:00 is 19:00, so the reminder time of 19:45 is still ahead.
		MainActivity activity = openLanterns(LANTERNS_START - 3600000L, true);
		rsvp(activity, 3);
		assertEquals(1, alarms().getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 20:00 minus 15 minutes gives a trigger at 19:45 UTC on 3 July 2027.
		assertEquals(LANTERNS_START - FIFTEEN_MINUTES, alarm.getTriggerAtMs());
		assertEquals(1, storedReminders());

		// The alarm goes off: its receiver drops the stored reminder and starts the launcher.
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing removes the stored row, so that row counts as a reminder not yet fired.
		assertEquals(0, storedReminders());
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), popup.getComponent().getClassName());
		// The extra puts the launcher in popup mode rather than its normal start.
		assertTrue(popup.getBooleanExtra("extraNotifyKey", false));

		StartActivity start = Robolectric.buildActivity(StartActivity.class, popup).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		NotifyDialogFragment dialog = (NotifyDialogFragment) start.getSupportFragmentManager()
				.findFragmentByTag(NotifyDialogFragment.TAG);
		// The message is notification_msg filled with the artist name and the stage name, in that
		// order.
		assertEquals(String.format(start.getString(R.string.notification_msg), "The Lanterns", "Main Stage"),
				((TextView) dialog.getView().findViewById(R.id.notify_text)).getText().toString());

		// OK: the main screen opens on the artist of that performance.
		dialog.getView().findViewById(R.id.button_ok).performClick();
		// OK finishes the launcher and starts MainActivity; the test builds that activity itself
		// from the intent it recorded.
		assertTrue(start.isFinishing());
		Intent main = shadowOf(start).getNextStartedActivity();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArtistDetailsFragment details = (ArtistDetailsFragment) opened.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		assertEquals("a1", details.getArguments().getString("id"));
		// The performance id comes along, so the details open on p2.
		assertEquals("p2", details.getArguments().getString("performance_id"));
	}

	/** Codes other than 3 and 4 set none, and one of them takes back the reminder already set. */
	@Test
	public void otherCodesSetNoneAndCancelTheReminder() throws Exception {
		MainActivity activity = openLanterns(LANTERNS_START - 3600000L, true);
		// Code 2 schedules nothing.
		rsvp(activity, 2);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Code 4 schedules one, as code 3 does.
		rsvp(activity, 4);
		assertEquals(1, alarms().getScheduledAlarms().size());
		// Code 1 takes back the alarm and the stored row that code 4 left.
		rsvp(activity, 1);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, storedReminders());
	}

	@Test
	public void alertsOffSetNone() throws Exception {
		// With alerts off, code 3 neither schedules nor stores a reminder.
		MainActivity activity = openLanterns(LANTERNS_START - 3600000L, false);
		rsvp(activity, 3);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, storedReminders());
	}

	/** A performance whose reminder time has passed gets none. */
	@Test
	public void performanceWithinFifteenMinutesGetsNone() throws Exception {
		// The clock is 19:46, one minute past the 19:45 reminder time, so no alarm is set.
		MainActivity activity = openLanterns(LANTERNS_START - FIFTEEN_MINUTES + 60000L, true);
		rsvp(activity, 3);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** On start the stored reminders are set again; those already due are dropped. */
	@Test
	public void startSetsStoredRemindersAgainAndDropsPastOnes() throws Exception {
		// 19:00, so p2's reminder at 19:45 is still to come.
		SystemClock.setCurrentTimeMillis(LANTERNS_START - 3600000L);
		FestivalApp.getDbHelper().getReminderEventDao().create(
				new ReminderEvent("p2", "a1", "The Lanterns", "", "Main Stage", LANTERNS_START));
		FestivalApp.getDbHelper().getReminderEventDao().create(
				new ReminderEvent("p1", "", "Opening ceremony", "", "Main Stage", LANTERNS_START - 6 * 3600000L));
		// Called directly, with no boot broadcast.
		FestivalApp.getReminderScheduler().rescheduleAllOnBoot();
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(LANTERNS_START - FIFTEEN_MINUTES, alarms().getScheduledAlarms().get(0).getTriggerAtMs());
		assertEquals(1, storedReminders());
		assertNull(FestivalApp.getDbHelper().getReminderEventDao().queryForId("p1"));
	}

	/** Back on the popup closes it and the launcher, without opening the main screen. */
	@Test
	public void backOnThePopupClosesIt() throws Exception {
		// Built by hand with the extras named here, so the popup can be tested without firing an
		// alarm.
		Intent popup = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
				.putExtra("extraNotifyKey", true).putExtra("extraPerformanceId", "p2").putExtra("extraArtistId", "a1")
				.putExtra("extraArtistName", "The Lanterns").putExtra("extraStageName", "Main Stage")
				.putExtra("extraArtistPhotoUrl", "");
		StartActivity start = Robolectric.buildActivity(StartActivity.class, popup).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		NotifyDialogFragment dialog = (NotifyDialogFragment) start.getSupportFragmentManager()
				.findFragmentByTag(NotifyDialogFragment.TAG);
		// Back goes to the dialog itself, as a key press on the popup would.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());
		assertFalse(dialog.isAdded());
		// Nothing is started, so the main screen never opens.
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
