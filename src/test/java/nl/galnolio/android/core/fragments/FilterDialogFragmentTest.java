/*
 * Drives the artists screen's filter dialog end to end: each test seeds RSVP states, performance
 * times or saved filter rows in the app database, opens the dialog through the action bar button,
 * taps rows by their label and closes it, then reads the artist names back from the list adapter.
 * The main looper is drained after every click because the dialog opens through a fragment
 * transaction and closes through posted work. Closing waits two seconds of looper time so the
 * fragment is gone before the list is read. Together the tests pin down how checked filters
 * combine and that they persist in the FilterAllowed table.
 */
package nl.galnolio.android.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.ArtistListAdapter;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.utils.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogFragmentTest {

	/** Artist names the artists list shows, in order. */
	private static List<String> names(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		ArtistListAdapter adapter = (ArtistListAdapter) list.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only view type 1 rows are artists with a cursor holding a name column; the other
			// rows are section headers and are skipped, so the result holds names alone.
			if (adapter.getItemViewType(i) == 1) {
				Cursor c = (Cursor) adapter.getItem(i);
				names.add(c.getString(c.getColumnIndex("name")));
			}
		}
		return names;
	}

	private static void setRsvp(String artistId, String rsvpId) throws Exception {
		// The whole Artist row is read, changed and written back before the screen is opened, so
		// the list query that runs next already sees the new status.
		Artist artist = FestivalApp.getDbHelper().getArtistDao().queryForId(artistId);
		artist.setRsvpStatusId(rsvpId);
		FestivalApp.getDbHelper().getArtistDao().update(artist);
	}

	/** Opens the artists screen's filter dialog through the action bar's filter button. */
	private static FilterDialogFragment openDialog(MainActivity activity) {
		activity.getFilterButton().performClick();
		// The dialog is added by a fragment transaction that runs on the main looper; without
		// idle() the tag lookup below would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
	}

	/** Taps the dialog's row with the given filter name. */
	private static void tap(FilterDialogFragment dialog, String name) {
		// Only rows the dialog's list has laid out are searched, which covers all three filters of
		// this screen.
		for (int i = 0; i < dialog.listView.getChildCount(); i++) {
			View row = dialog.listView.getChildAt(i);
			if (((TextView) row.findViewById(R.id.filter_name)).getText().toString().equals(name)) {
				row.performClick();
				return;
			}
		}
		// An unknown label fails the test instead of silently tapping nothing.
		throw new AssertionError("no filter row " + name);
	}

	private static void done(FilterDialogFragment dialog) {
		dialog.getView().findViewById(R.id.custom_menu_item).performClick();
		// Two seconds of looper time let the closing run to its end, so the fragment is removed
		// before callers check it or read the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void checkedFiltersNarrowTheArtistsList() throws Exception {
		MainActivity activity = AppRule.startMain();
		// In these tests a1 is The Lanterns and r3 is "Going", so this marks The Lanterns as
		// going; the next line marks a3, Low Tide, with r4.
		setRsvp("a1", "r3");
		setRsvp("a3", "r4");
		activity.onScopeSelected("artists_list");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Mira Vale, The Lanterns, DJ Kestrel, Low Tide]", names(activity).toString());

		FilterDialogFragment dialog = openDialog(activity);
		// The artists screen offers three filter rows.
		assertEquals(3, dialog.listView.getChildCount());
		tap(dialog, "Going");
		tap(dialog, "Favourite");
		done(dialog);

		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG));
		// Going (The Lanterns) plus Favourite (Low Tide) leaves both artists: two checked RSVP
		// filters add up instead of excluding each other.
		assertEquals("[The Lanterns, Low Tide]", names(activity).toString());
	}

	@Test
	public void clearAllAndBackSaveAndTheDialogReopensAsSaved() throws Exception {
		MainActivity activity = AppRule.startMain();
		setRsvp("a1", "r3");
		activity.onScopeSelected("artists_list");
		shadowOf(Looper.getMainLooper()).idle();
		FilterDialogFragment dialog = openDialog(activity);
		tap(dialog, "Going");
		tap(dialog, "Now playing");
		// A second tap unchecks the row again, so only Going is saved when the dialog closes.
		tap(dialog, "Now playing");
		done(dialog);
		assertEquals("[The Lanterns]", names(activity).toString());

		dialog = openDialog(activity);
		// On reopening, the dialog shows the saved state: Going is the second of the three rows.
		assertEquals("[false, true, false]", checks(dialog));
		// Clear all unchecks every box in place; the dialog stays open until it is left.
		dialog.getView().findViewById(R.id.clear_all_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[false, false, false]", checks(dialog));
		// Leaving with the back key saves just as the done button does.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG));
		assertEquals("[Mira Vale, The Lanterns, DJ Kestrel, Low Tide]", names(activity).toString());
		// Counting checked rows over the whole table proves the cleared state reached the
		// database, not only the checkboxes.
		assertEquals(0, FestivalApp.getDbHelper().getFilterAllowedDao().queryForEq("checked", true).size());
	}

	/** The dialog's checkboxes, top to bottom. */
	private static String checks(FilterDialogFragment dialog) {
		List<Boolean> checks = new ArrayList<>();
		for (int i = 0; i < dialog.listView.getChildCount(); i++) {
			// Reads only the laid-out rows, top to bottom, matching the order tap() sees.
			checks.add(((CheckBox) dialog.listView.getChildAt(i).findViewById(R.id.filter_checkBox)).isChecked());
		}
		return checks.toString();
	}

	private static void check(String screenId, String filterId, int position) throws Exception {
		// The id joins the fixed prefix with filterId, so createOrUpdate replaces an earlier row
		// for the same filter instead of adding a second one.
		FilterAllowed row = new FilterAllowed("pg1" + filterId, "pg1", screenId, filterId, position);
		row.setChecked(true);
		FestivalApp.getDbHelper().getFilterAllowedDao().createOrUpdate(row);
	}

	private static void playNow(String performanceId) throws Exception {
		Performance performance = FestivalApp.getDbHelper().getPerformanceDao().queryForId(performanceId);
		// The window runs from an hour (3600000 ms) before the real clock to an hour after it, so
		// the performance counts as playing whenever the list is built.
		performance.setStartTime(System.currentTimeMillis() - 3600000);
		performance.setEndTime(System.currentTimeMillis() + 3600000);
		FestivalApp.getDbHelper().getPerformanceDao().update(performance);
	}

	@Test
	public void filtersOfOneKindWidenAndKindsNarrowEachOther() throws Exception {
		// The seed is loaded before any activity exists, so the helpers below have rows to change
		// and the screen starts from them.
		AppRule.syncSeed();
		setRsvp("a1", "r3");
		setRsvp("a3", "r4");
		setRsvp("a4", "r3");
		playNow("p2");
		playNow("p5");
		check("artists", "f4", 2);
		check("artists", "f5", 3);
		// the artists screen offered stage filters too
		check("artists", "f2", 4);
		check("artists", "f3", 5);
		// The activity is built here only after the filter rows are written, so the artists screen
		// opens with those filters already checked.
		SettingsStore.setInitialOpening(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onScopeSelected("artists_list");
		shadowOf(Looper.getMainLooper()).idle();
		// The saved filters already narrow the four seeded artists to three before the dialog is
		// touched.
		assertEquals("[The Lanterns, DJ Kestrel, Low Tide]", names(activity).toString());

		FilterDialogFragment dialog = openDialog(activity);
		// The tap toggles Forest Stage, one of the stage filters saved above, and the list is
		// rebuilt from the new set of checked rows.
		tap(dialog, "Forest Stage");
		done(dialog);
		assertEquals("[The Lanterns]", names(activity).toString());

		dialog = openDialog(activity);
		// Toggling Forest Stage back and flipping Now playing, with p2 and p5 running, brings the
		// list back to two artists.
		tap(dialog, "Forest Stage");
		tap(dialog, "Now playing");
		done(dialog);
		assertEquals("[The Lanterns, DJ Kestrel]", names(activity).toString());
	}
}
