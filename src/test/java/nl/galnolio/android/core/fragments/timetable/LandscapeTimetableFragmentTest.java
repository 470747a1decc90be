/*
 * Checks the landscape timetable and its time-ruler views against the seeded performances, with
 * the default zone pinned to UTC and Robolectric's clock set as "now" before the scope opens.
 * x(minutes) turns minutes after the first performance into a pixel position, using the dimension
 * resources read in setUp. The tests compare row item margins and widths, the now marker and
 * scroll offsets against those positions. The last two tests build TimeRulerContentView and
 * TimeRulerView directly, to check position mapping, measured width and night bands without an
 * activity. tearDown restores the zone and stops the request queue, so no state or late answer
 * leaks into the next test.
 */
package nl.galnolio.android.core.fragments.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.timeruler.TimeRulerContentView;
import nl.galnolio.android.core.components.timeruler.TimeRulerView;

/**
 * J9, the landscape timetable: scope time_table with the device rotated shows one row per stage
 * on the time ruler, the "now" marker and one day button per day, which follow the scroll. The
 * timetable package is instrumented so that the "now" it reads is Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.galnolio.android.core.fragments.timetable")
public class LandscapeTimetableFragmentTest {

	/** Seed p1, the first performance: 3 July 2027 14:00 UTC; the last ends 4 July 23:59. */
	private static final long FIRST_START = 1814623200000L;
	/**
	 * End of the range given to the views that the last two tests build directly.
	 */
	private static final long LAST_END = 1814745540000L;

	/**
	 * The zone that was the default before setUp, put back in tearDown.
	 */
	private TimeZone zone;
	/**
	 * Pixel width of one hour column on the ruler.
	 */
	private int hourWidth;
	/**
	 * Pixel x of the ruler's start: the left header width plus one hour column, so x(0) equals
	 * this offset.
	 */
	private int leftOffset;

	@Before
	public void setUp() {
		// Hours on the ruler are read in the default zone; the seed's times are UTC.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Resources res = RuntimeEnvironment.getApplication().getResources();
		hourWidth = res.getDimensionPixelSize(R.dimen.time_ruler_hour_width);
		leftOffset = res.getDimensionPixelSize(R.dimen.time_ruler_left_header_width) + hourWidth;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		// Answers still on their way must not reach this test's screens during the next test.
		FestivalApp.getRequestQueue().cancelAll(request -> true);
		FestivalApp.getRequestQueue().stop();
	}

	/** The x of a time that many minutes after the first performance's start. */
	private int x(int minutes) {
		// Multiplies before dividing, so fractions of an hour keep their pixels. If hourWidth were
		// 120, x(90) would be leftOffset + 180; integer division truncates, so x(1) would be
		// leftOffset + 2.
		return leftOffset + minutes * hourWidth / 60;
	}

	private static LandscapeTimetableFragment openRotated(long now) throws Exception {
		// The "+land" qualifier is set before the activity starts, so MainActivity is created in
		// landscape.
		RuntimeEnvironment.setQualifiers("+land");
		MainActivity activity = AppRule.startMain();
		// The clock is set after startup but before the scope opens, so the timetable reads this
		// time as "now".
		SystemClock.setCurrentTimeMillis(now);
		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		return (LandscapeTimetableFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** "name time @x+width|" for each performance on a stage row, in order. */
	private static String items(View stageRow) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) stageRow).getChildCount(); i++) {
			View item = ((ViewGroup) stageRow).getChildAt(i);
			if (item.findViewById(R.id.artist_name) != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
				items.append(((TextView) item.findViewById(R.id.artist_name)).getText()).append(' ')
						.append(((TextView) item.findViewById(R.id.artist_time)).getText())
						.append(" @").append(params.leftMargin).append('+').append(params.width).append('|');
			}
		}
		return items.toString();
	}

	private static int leftDayTitleScroll(LandscapeTimetableFragment fragment) {
		// The vertical scroll of the left day title tells which day's title is in view.
		return fragment.getView().findViewById(R.id.time_ruler_left_header_title_scroll_view).getScrollY();
	}

	@Test
	public void stageRowsOnTheTimeRulerWithNowMarkerAndDayButtonsThatFollowTheScroll() throws Exception {
		// Now is 390 minutes after the first performance starts.
		LandscapeTimetableFragment fragment = openRotated(FIRST_START + 390 * 60000L);
		View view = fragment.getView();

		ViewGroup headers = (ViewGroup) view.findViewById(R.id.left_headers);
		assertEquals(2, headers.getChildCount());
		assertEquals("main stage", ((TextView) headers.getChildAt(0).findViewById(R.id.left_header_title)).getText());
		assertEquals("forest stage", ((TextView) headers.getChildAt(1).findViewById(R.id.left_header_title)).getText());
		ViewGroup rows = (ViewGroup) view.findViewById(R.id.layout);
		// Each expected width is the difference of two x values, so a performance is as wide as
		// its duration in pixels; Mira Vale at 1740 minutes falls on the second day.
		assertEquals("Opening ceremony 14:00 - 14:30 @" + x(0) + "+" + (x(30) - x(0))
				+ "|The Lanterns 20:00 - 21:30 @" + x(360) + "+" + (x(450) - x(360))
				+ "|Mira Vale 19:00 - 20:15 @" + x(1740) + "+" + (x(1815) - x(1740)) + "|", items(rows.getChildAt(0)));
		assertEquals("Low Tide 18:00 - 19:00 @" + x(240) + "+" + (x(300) - x(240))
				+ "|DJ Kestrel 22:00 - 23:59 @" + x(1920) + "+" + (x(2039) - x(1920)) + "|", items(rows.getChildAt(1)));

		// 20:30 on the first day: the marker is centred on its x.
		View marker = view.findViewById(R.id.time_ruler_now_marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		// The marker's left margin plus half its width is its centre, which must be at x(390).
		assertEquals(x(390), ((RelativeLayout.LayoutParams) marker.getLayoutParams()).leftMargin + marker.getWidth() / 2);

		// One button per day, the first checked, and the day title beside the rows is Saturday's.
		int titleHeight = fragment.getResources().getDimensionPixelSize(R.dimen.time_ruler_header_height);
		RadioGroup days = fragment.getMainActivity().getCustomMenu();
		assertEquals(2, days.getChildCount());
		RadioButton saturday = (RadioButton) days.getChildAt(0);
		RadioButton sunday = (RadioButton) days.getChildAt(1);
		assertEquals("SAT", saturday.getText());
		assertEquals("SUN", sunday.getText());
		assertTrue(saturday.isChecked());
		assertEquals(6 * titleHeight, leftDayTitleScroll(fragment));

		// Sunday's button scrolls to Sunday's first performance (the animation ends with its frame).
		sunday.performClick();
		// Runs the scroll animation for one second; computeScroll then applies the scroller's
		// final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fragment.horizontalScrollView.computeScroll();
		// x(1740) - leftOffset is 29 hour columns, so the expected scroll is 30 hour columns.
		assertEquals(x(1740) - leftOffset + hourWidth, fragment.horizontalScrollView.getScrollX());
		AppRule.waitFor(() -> leftDayTitleScroll(fragment) == 0);
		assertTrue(sunday.isChecked());

		// Scrolling back into Saturday's evening checks Saturday again.
		fragment.horizontalScrollView.scrollTo(x(360), 0);
		AppRule.waitFor(saturday::isChecked);
		assertEquals(6 * titleHeight, leftDayTitleScroll(fragment));
		assertTrue(!sunday.isChecked());

		// A performance opens its artist; Back returns to the rotated timetable and its day buttons.
		MainActivity activity = fragment.getMainActivity();
		ViewGroup mainStage = (ViewGroup) rows.getChildAt(0);
		// Clicks the main stage item named The Lanterns.
		for (int i = 0; i < mainStage.getChildCount(); i++) {
			TextView name = (TextView) mainStage.getChildAt(i).findViewById(R.id.artist_name);
			if (name != null && name.getText().toString().equals("The Lanterns")) {
				mainStage.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The screen that opens carries the argument id "a1".
		assertEquals("a1", activity.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getString("id"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LandscapeTimetableFragment);
		// Back restores the landscape timetable and rebuilds both day buttons.
		assertEquals(2, activity.getCustomMenu().getChildCount());
	}

	/** Before the festival (or after it) there is no "now" on the ruler. */
	@Test
	public void nowMarkerHidesOutsideTheTimetable() throws Exception {
		// One day before the first performance is outside the ruler's range.
		LandscapeTimetableFragment fragment = openRotated(FIRST_START - DateUtils.DAY_IN_MILLIS);
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.time_ruler_now_marker).getVisibility());
	}

	/**
	 * Positions count minutes from the ruler's start, days included; the ruler and its rows are
	 * equally wide: one hour column per hour of the range plus the left offset and one more column.
	 */
	@Test
	public void timeRulerPositionsAndWidths() {
		Context context = RuntimeEnvironment.getApplication();
		TimeRulerContentView row = new TimeRulerContentView(context);
		TimeRulerView ruler = new TimeRulerView(context);
		row.setStartInMillis(FIRST_START);
		row.setEndInMillis(LAST_END);
		ruler.setStartInMillis(FIRST_START);
		ruler.setEndInMillis(LAST_END);

		// A time 90 minutes after the start maps to x(90).
		assertEquals(x(90), row.timeToPosition(90 * 60000L));
		// The extra 59 seconds do not move the position: it stays at minute 1501, the same as
		// timeToOffset gives without them.
		assertEquals(x(24 * 60 + 61), row.timeToPosition(DateUtils.DAY_IN_MILLIS + 61 * 60000L + 59000L));
		assertEquals(x(24 * 60 + 61), row.timeToOffset(DateUtils.DAY_IN_MILLIS + 61 * 60000L));

		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let both views report their own natural widths.
		row.measure(unspecified, unspecified);
		ruler.measure(unspecified, unspecified);
		// 14:00 to 23:59 the next day: 33 whole hours.
		assertEquals(33 * hourWidth + leftOffset + hourWidth, row.getMeasuredWidth());
		assertEquals(row.getMeasuredWidth(), ruler.getMeasuredWidth());
	}

	/**
	 * Night bands (R.integer.time_ruler_start_night to time_ruler_start_day) shade the hours in
	 * between; a ruler that starts in the night shades from its left edge.
	 */
	@Test
	public void nightBandsCoverTheNightHours() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int night = res.getInteger(R.integer.time_ruler_start_night);
		int day = res.getInteger(R.integer.time_ruler_start_day);

		TimeRulerContentView festival = new TimeRulerContentView(RuntimeEnvironment.getApplication());
		festival.setStartInMillis(FIRST_START);
		festival.setEndInMillis(LAST_END);
		festival.addNightMarkers();
		// The range covers one night, so exactly one band is added.
		assertEquals(1, festival.getChildCount());
		RelativeLayout.LayoutParams band = (RelativeLayout.LayoutParams) festival.getChildAt(0).getLayoutParams();
		// The band starts at the night hour of the next day, (24 - 14 + night) hours after the
		// start: if night were 1, that is 11 hours, x(660).
		assertEquals(x((24 - 14 + night) * 60), band.leftMargin);
		assertEquals((day - night) * hourWidth, band.width);

		// Midnight of the first day, 14 hours before the first performance.
		long startOfDay = FIRST_START - 14 * DateUtils.HOUR_IN_MILLIS;
		TimeRulerContentView early = new TimeRulerContentView(RuntimeEnvironment.getApplication());
		// This ruler starts right at the night hour, so it is already in the night at its left
		// edge.
		early.setStartInMillis(startOfDay + night * DateUtils.HOUR_IN_MILLIS);
		early.setEndInMillis(startOfDay + 20 * DateUtils.HOUR_IN_MILLIS);
		early.addNightMarkers();
		assertEquals(1, early.getChildCount());
		band = (RelativeLayout.LayoutParams) early.getChildAt(0).getLayoutParams();
		assertEquals(0, band.leftMargin);
		// The band starts at margin 0 and is x((day - night) * 60) wide, which includes the left
		// offset up to the ruler's start as well as the night hours.
		assertEquals(x((day - night) * 60), band.width);
	}
}
