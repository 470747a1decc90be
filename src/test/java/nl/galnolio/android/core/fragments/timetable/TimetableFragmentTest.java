/*
 * Checks the portrait timetable by driving MainActivity into the time_table scope under
 * Robolectric and reading the day pager's views by their text. Each test sets the clock and the
 * default time zone before the pager is built, then idles the main looper so the posted fragment
 * work and layout run. The find and rows helpers walk the view tree from a page's day title: they
 * go up to its list and print each laid-out row. The @Before and @After pair swaps the default
 * zone to UTC and back, and @After also cancels and stops the app's request queue.
 */
package nl.galnolio.android.core.fragments.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.fragments.artists.ArtistDetailsFragment;
import nl.galnolio.android.core.fragments.artists.PerformanceDetailsFragment;

/**
 * J8, the portrait timetable: scope time_table gives one page per day of the seed (3 and 4 July
 * 2027), stage sections, "NOW" on the row that plays, day arrows and rows that open details.
 * The adapters package is instrumented so that the "now" the adapter reads is Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.galnolio.android.core.adapters")
public class TimetableFragmentTest {

	/** Seed p2, The Lanterns on the Main Stage: 3 July 2027 20:00-21:30 UTC. */
	private static final long LANTERNS_START = 1814644800000L;

	/**
	 * The default zone seen before each test, kept so tearDown can put it back; without that,
	 * later tests in the same JVM would print times in UTC.
	 */
	private TimeZone zone;

	@Before
	public void utc() {
		// Row times are printed in the default zone; the seed's times are UTC.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		// Restored first, so the zone comes back even if cancelling or stopping the queue throws.
		TimeZone.setDefault(zone);
		// Answers still on their way must not reach this test's screens during the next test.
		FestivalApp.getRequestQueue().cancelAll(request -> true);
		// Stopped after cancelAll, so nothing already queued is still dispatched once the test
		// ends.
		FestivalApp.getRequestQueue().stop();
	}

	/**
	 * The clock is set after startMain and before the scope is selected, so the rows are built
	 * with this "now"; idling then runs the posted transaction and lays out the pager.
	 */
	private static MainActivity openTimetable(long now) throws Exception {
		MainActivity activity = AppRule.startMain();
		SystemClock.setCurrentTimeMillis(now);
		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The first TextView under root showing text, or null. */
	private static TextView find(View root, String text) {
		// Depth-first and pre-order, matching the whole text exactly: "The Lanterns" matches the
		// title cell, not the row as a whole. A ViewPager keeps its neighbouring pages attached,
		// so hidden pages are searched too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Callers dereference the result, so a missing text shows up as a NullPointerException.
		return null;
	}

	/** The texts of a day page's list rows (sections, then "time title" rows), top to bottom. */
	private static String rows(View pageTitle) {
		// The title's parent is the day's header row and its grandparent the list. The loop starts
		// at 1 to skip that header, and it sees only rows laid out at the moment, not the whole
		// adapter.
		ViewGroup list = (ViewGroup) pageTitle.getParent().getParent();
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without a section_title are performance rows; the conditional covers only the
			// append's first argument, so a section row prints its text and a performance row
			// prints "time title", e.g. "Main Stage|14:00 Opening ceremony|".
			TextView section = (TextView) row.findViewById(R.id.section_title);
			rows.append(section != null ? section.getText() : ((TextView) row.findViewById(R.id.time)).getText()
					+ " " + ((TextView) row.findViewById(R.id.title)).getText()).append('|');
		}
		return rows.toString();
	}

	private static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void dayPagesShowStagesNowRowArrowsAndOpenDetails() throws Exception {
		// 20:00 plus 30 minutes gives 20:30, inside The Lanterns' 20:00-21:30 slot, so its time
		// cell reads NOW instead of 20:00.
		MainActivity activity = openTimetable(LANTERNS_START + 1800000L);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		TextView saturday = find(pager, "Saturday / July 03");
		// Found before any page change: with two pages, the default offscreen limit of one keeps
		// Sunday attached next to Saturday.
		TextView sunday = find(pager, "Sunday / July 04");
		assertEquals("Main Stage|14:00 Opening ceremony|NOW The Lanterns|Forest Stage|18:00 Low Tide|", rows(saturday));
		assertEquals("Main Stage|19:00 Mira Vale|Forest Stage|22:00 DJ Kestrel|", rows(sunday));

		View saturdayHeader = (View) saturday.getParent();
		View sundayHeader = (View) sunday.getParent();
		// The first page's left arrow and the last page's right arrow are disabled, since they
		// have no page to go to.
		assertFalse(saturdayHeader.findViewById(R.id.button_left).isEnabled());
		assertFalse(sundayHeader.findViewById(R.id.button_right).isEnabled());
		// One arrow moves the pager by one page; the Sunday arrow is then clicked to come back.
		saturdayHeader.findViewById(R.id.button_right).performClick();
		assertEquals(1, pager.getCurrentItem());
		sundayHeader.findViewById(R.id.button_left).performClick();
		assertEquals(0, pager.getCurrentItem());

		// A row with an artist opens the artist; Back returns to the timetable.
		((View) find(pager, "The Lanterns").getParent()).performClick();
		// The click posts a fragment transaction, which needs an idle before the content fragment
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(activity) instanceof ArtistDetailsFragment);
		assertEquals("a1", content(activity).getArguments().getString("id"));
		assertEquals("p2", content(activity).getArguments().getString("performance_id"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After Back the pager is looked up again rather than reusing the earlier reference, since
		// the restored fragment may hold new views.
		assertTrue(content(activity) instanceof TimetablePagerFragment);

		// A row without one opens the performance; Back returns again.
		pager = (ViewPager) activity.findViewById(R.id.pager);
		((View) find(pager, "Opening ceremony").getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(activity) instanceof PerformanceDetailsFragment);
		// p1 has no artist, so its row carries only the performance id.
		assertEquals("p1", content(activity).getArguments().getString("performance_id"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(activity) instanceof TimetablePagerFragment);
	}

	/**
	 * Pages go by date, whatever stage plays first: a warm-up day on the second stage only comes
	 * before the seed's days, with the arrows of a first, middle and last page.
	 */
	@Test
	public void dayPagesFollowTheCalendar() throws Exception {
		MainActivity activity = AppRule.startMain();
		// One day before The Lanterns: 2 July 2027 20:00 UTC, ending an hour later.
		long warmUp = LANTERNS_START - 86400000L;
		// Stored after startMain and before the scope is selected, so the pager built afterwards
		// includes it.
		FestivalApp.getDbHelper().getPerformanceDao().create(new Performance("p7", "a3", "s2", "20270702",
				1814486400000L, warmUp, warmUp + 3600000L, "", "", null));
		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The new date adds a third page, ahead of the two seed days.
		assertEquals(3, pager.getAdapter().getCount());

		String[] days = { "Friday / July 02", "Saturday / July 03", "Sunday / July 04" };
		// The first page holds only the Forest Stage row at 20:00, although Main Stage comes first
		// on the other days.
		assertEquals("Forest Stage|20:00 Low Tide|", rows(find(pager, days[0])));
		for (int i = 0; i < days.length; i++) {
			// Moving page by page attaches the next neighbour: page 2 exists only once page 1 is
			// current.
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			View header = (View) find(pager, days[i]).getParent();
			// The day is the assertion message; left is enabled on all but the first page, right
			// on all but the last.
			assertEquals(days[i], i > 0, header.findViewById(R.id.button_left).isEnabled());
			assertEquals(days[i], i < 2, header.findViewById(R.id.button_right).isEnabled());
		}
	}

	/** A jump down a day's list past its first row, as a fling or the scrollbar gives, shows the stage header. */
	@Test
	public void aJumpDownTheDayShowsTheStaticStageHeader() throws Exception {
		// At exactly 20:00 The Lanterns is already the NOW row.
		MainActivity activity = openTimetable(LANTERNS_START);
		ListView list = (ListView) find(activity.findViewById(R.id.pager), "Saturday / July 03").getParent().getParent();
		TimetableFragment day = null;
		// There is one TimetableFragment per page, so the loop keeps the one whose list is
		// Saturday's.
		for (Fragment f : content(activity).getChildFragmentManager().getFragments()) {
			day = f instanceof TimetableFragment && f.getView().findViewById(R.id.list) == list ? (TimetableFragment) f : day;
		}
		// While the list's own header row is visible, the static header stays hidden.
		assertEquals(View.GONE, day.staticHeader.getVisibility());

		// A list one row high, moved from its header straight to the third row.
		int width = list.getWidth();
		// Child 1 is the first row below the header, so its height sets the one-row list height
		// below.
		int rowHeight = list.getChildAt(1).getHeight();
		// Measuring and laying out by hand applies the jump at once; with one row of height only
		// position 3 shows, and the header row at position 0 is off screen.
		list.setSelectionFromTop(3, 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, width, rowHeight);
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, day.staticHeader.getVisibility());
	}
}
