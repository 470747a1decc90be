/*
 * Tests the artists list screen: artists grouped by category under a sticky section header, the
 * action bar search that narrows the list, row taps and refresh. rows flattens the adapter into
 * section titles in brackets and artist names, giving one string to compare. find walks the
 * window's view tree depth first for the search view, which lives in the action bar rather than in
 * the fragment. Search filtering is asynchronous, so tests poll the adapter count with
 * AppRule.waitFor before reading rows.
 */
package nl.galnolio.android.core.fragments.artists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.ArtistListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ArtistsFragmentTest {

	/** The list as shown: section titles in brackets, artist names as they are. */
	private static List<String> rows(ArtistListAdapter adapter) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// View type 0 marks a section header, whose title is asked by position; every other
			// row is an artist cursor.
			if (adapter.getItemViewType(i) == 0) {
				rows.add("[" + adapter.getSectionTitle(i) + "]");
			} else {
				Cursor c = (Cursor) adapter.getItem(i);
				rows.add(c.getString(c.getColumnIndex("name")));
			}
		}
		return rows;
	}

	/** The first view of the given class in the tree (the action bar's search view). */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search in child order; returns the first match, or null when the tree has
		// none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ArtistsFragment openArtists(MainActivity activity) {
		activity.onScopeSelected("artists_list");
		shadowOf(Looper.getMainLooper()).idle();
		return (ArtistsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void listsArtistsByCategoryAndSearchNarrowsIt() throws Exception {
		MainActivity activity = AppRule.startMain();
		final ArtistsFragment fragment = openArtists(activity);
		// The screen asks for both action bar buttons.
		View bar = activity.getSupportActionBar().getCustomView();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button1).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button2).getVisibility());

		// Six rows: two headers, each followed by its two artists.
		assertEquals("[[Headliners], Mira Vale, The Lanterns, [Local heroes], DJ Kestrel, Low Tide]", rows(fragment.adapter).toString());
		assertEquals(View.VISIBLE, fragment.staticHeader.getVisibility());
		assertEquals("Headliners", fragment.sectionTitle.getText().toString());
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
		// Child 2 is The Lanterns, after the Headliners header and Mira Vale.
		View lanterns = list.getChildAt(2);
		assertEquals("The Lanterns", ((TextView) lanterns.findViewById(R.id.artist_item_name)).getText().toString());
		assertEquals("Main Stage", ((TextView) lanterns.findViewById(R.id.artist_item_stage)).getText().toString());
		assertEquals("Saturday, July 3", ((TextView) lanterns.findViewById(R.id.artist_performance_item_day)).getText().toString());

		SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
		// "i" matches only Mira Vale and Low Tide, so each section keeps its header and one
		// artist: four rows.
		searchView.setQuery("i", false);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 4);
		assertEquals("[[Headliners], Mira Vale, [Local heroes], Low Tide]", rows(fragment.adapter).toString());
	}

	@Test
	public void stickyHeaderFollowsTheSectionScrolledToTheTop() throws Exception {
		MainActivity activity = AppRule.startMain();
		ArtistsFragment fragment = openArtists(activity);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
		int width = list.getWidth();
		int rowHeight = list.getChildAt(1).getHeight();

		// a list one row high, scrolled down row by row as a finger would, then back up past the header
		int[] positions = {1, 2, 3, 4, 3, 2, 1};
		String[] titles = {"Headliners", "Headliners", "Local heroes", "Local heroes", "Local heroes", "Headliners", "Headliners"};
		for (int i = 0; i < positions.length; i++) {
			list.setSelectionFromTop(positions[i], 0);
			list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
			// A list one row high makes the first visible position exactly the row set, so each
			// step tests a single row at the top.
			list.layout(0, 0, width, rowHeight);
			assertEquals(positions[i], list.getFirstVisiblePosition());
			assertEquals("row " + positions[i], titles[i], fragment.sectionTitle.getText().toString());
		}
	}

	@Test
	public void searchMatchesAnyCaseTakesQuotesLiterallyAndCloseRestoresTheList() throws Exception {
		MainActivity activity = AppRule.startMain();
		final ArtistsFragment fragment = openArtists(activity);
		SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);

		// Mixed case still matches Low Tide, leaving its header and one artist.
		searchView.setQuery("LoW", false);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 2);
		assertEquals("[[Local heroes], Low Tide]", rows(fragment.adapter).toString());

		// The quote is matched as a plain character, so no name matches and the list is empty.
		searchView.setQuery("\"Low", false);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		// With no rows there is no section to show, so the sticky header is hidden.
		assertEquals(View.GONE, fragment.staticHeader.getVisibility());

		// a submitted search stays applied while the search view folds away
		searchView.setQuery("an", true);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 2);
		assertEquals("[[Headliners], The Lanterns]", rows(fragment.adapter).toString());
		assertEquals(true, searchView.isIconified());

		searchView.setIconified(false);
		// The close button clears the query, bringing back all six rows.
		searchView.findViewById(R.id.search_close_btn).performClick();
		AppRule.waitFor(() -> fragment.adapter.getCount() == 6);
	}

	@Test
	public void narrowedListRowsOpenTheirOwnArtist() throws Exception {
		MainActivity activity = AppRule.startMain();
		final ArtistsFragment fragment = openArtists(activity);
		find(activity.getWindow().getDecorView(), SearchView.class).setQuery("i", false);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 4);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
		// Child 3 of the narrowed list is Low Tide; in the full list that position is a header, so
		// the tap must use the filtered rows.
		list.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArtistDetailsFragment details = (ArtistDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("Low Tide", details.nameView.getText().toString());
	}

	@Test
	public void searchStaysAppliedWhenARefreshReloadsTheList() throws Exception {
		MainActivity activity = AppRule.startMain();
		final ArtistsFragment fragment = openArtists(activity);
		find(activity.getWindow().getDecorView(), SearchView.class).setQuery("i", false);
		AppRule.waitFor(() -> fragment.adapter.getCount() == 4);
		final ArtistListAdapter before = fragment.adapter;

		fragment.onRefreshStarted(fragment.getView());
		// A refresh replaces the adapter; waiting for a new instance with four rows shows the
		// query was applied to the reloaded list.
		AppRule.waitFor(() -> fragment.adapter != before && fragment.adapter.getCount() == 4);
		assertEquals("[[Headliners], Mira Vale, [Local heroes], Low Tide]", rows(fragment.adapter).toString());
	}
}
