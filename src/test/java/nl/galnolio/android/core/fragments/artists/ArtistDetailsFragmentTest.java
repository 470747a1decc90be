/*
 * Tests the artist details screen, reached by tapping a row of the artists list: its performance
 * details, RSVP buttons with the server's count, friends' answers when signed in, recommended
 * artists and the full biography. friendAnswers plays other visitors by talking straight to the
 * test server, so their answers are stored before the app asks; call sends a form-encoded body and
 * returns the whole response text. Tests that read server counts reset the server first, and the
 * signed-in test closes the Facebook session in finally so later tests start signed out. Grids are
 * measured and laid out by hand so their tiles exist as children to read and click.
 */
package nl.galnolio.android.core.fragments.artists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.RsvpItemView;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.utils.SettingsStore;

import com.facebook.Session;

@RunWith(RobolectricTestRunner.class)
public class ArtistDetailsFragmentTest {

	/** Opens the artists list and taps the row of the named artist. */
	private static ArtistDetailsFragment openFromList(MainActivity activity, String name) {
		activity.onScopeSelected("artists_list");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Only rows the list has laid out are searched; header rows have no artist_item_name view
		// and are passed over by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.artist_item_name);
			if (nameView != null && nameView.getText().toString().equals(name)) {
				list.getChildAt(i).performClick();
				// The click replaces the content fragment through a transaction, so the looper
				// must run before findFragmentById returns the details screen.
				shadowOf(Looper.getMainLooper()).idle();
				return (ArtistDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static RsvpItemView rsvpButton(ArtistDetailsFragment fragment, String name) {
		// Buttons are found by their label, so the tests do not depend on the order of the RSVP
		// choices beyond the first.
		for (int i = 0; i < fragment.myRsvpContainer.getChildCount(); i++) {
			RsvpItemView item = (RsvpItemView) fragment.myRsvpContainer.getChildAt(i);
			if (item.getRsvpName().equals(name)) {
				return item;
			}
		}
		throw new AssertionError("no rsvp " + name);
	}

	/** Another festival visitor's device: signs in with Facebook user fbId and answers code for artist a1. */
	private static void friendAnswers(String fbId, int code) throws Exception {
		// The order matters: the token comes first because the two later calls must carry it, and
		// the visitor_uuid made from fbId gives each friend a device of its own.
		String token = new JSONObject(call("POST", "/oauth/token", null, "client_id=c&visitor_uuid=device-" + fbId)).getString("access_token");
		call("POST", "/api/my/social/register", token, "token=t&type=fb&user_id=" + fbId);
		call("PUT", "/api/my/rsvp", token, "artist_id=a1&my_rsvp=" + code);
	}

	private static String call(String method, String path, String token, String form) throws Exception {
		// The api_base_url system property points every request at the local test server.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api_base_url") + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		// Output must be enabled before the body can be written; every caller sends a body, even
		// the PUT.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
			// would make next() throw instead of returning an empty string.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void friendsRsvpsShowWhenSignedInAndMoreOpensTheRest() throws Exception {
		AppRule.resetServer();
		// Seven friends answer 3 and one answers 2, which the screen shows as seven in the like
		// grid and one in the maybe grid.
		for (int i = 1; i <= 7; i++) {
			friendAnswers("fb" + i, 3);
		}
		friendAnswers("fb8", 2);
		Session.openActiveSession("access", "me", "Me");
		try {
			MainActivity activity = AppRule.startMain();
			AppRule.waitFor(SettingsStore::isFacebookRegistered);
			final ArtistDetailsFragment fragment = openFromList(activity, "The Lanterns");
			AppRule.waitFor(() -> fragment.friendsLikeContainer.getVisibility() == View.VISIBLE
					&& fragment.friendsMaybeContainer.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, fragment.friendsNoContainer.getVisibility());
			assertEquals(1, fragment.friendsMaybeGrid.getAdapter().getCount());
			GridView like = fragment.friendsLikeGrid;
			// Seven likes fold into five tiles: four friends and a fifth "More" tile.
			assertEquals(5, like.getAdapter().getCount());
			// A 1000 by 2000 exact size and a layout pass create the tiles as children so the
			// "More" tile can be read and clicked.
			like.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			like.layout(0, 0, 1000, 2000);
			View more = like.getChildAt(4);
			assertEquals("More", ((TextView) more.findViewById(R.id.friend_name)).getText().toString());
			// a second layout puts the rows, the "More" tile among them, into the grid's recycler
			like.requestLayout();
			like.layout(0, 0, 1000, 2000);
			// The click still reaches the fragment's handler although the tile has been through
			// the recycler.
			more.performClick();
			assertEquals(7, fragment.friendsLikeGrid.getAdapter().getCount());
			// After "More", all seven friends show and the grid grows to two rows of item height.
			assertEquals(2 * fragment.getItemHeight(), fragment.friendsLikeGrid.getLayoutParams().height);
		} finally {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	@Test
	public void detailsOfAListedArtistTakeAnRsvp() throws Exception {
		AppRule.resetServer();
		// One friend answers 3 for a1, so the total count starts at 1 before this visitor answers.
		friendAnswers("fb1", 3);

		MainActivity activity = AppRule.startMain();
		final ArtistDetailsFragment fragment = openFromList(activity, "The Lanterns");
		View root = fragment.getView();

		assertEquals("The Lanterns", fragment.nameView.getText().toString());
		assertEquals("Saturday, July 3", ((TextView) root.findViewById(R.id.details_performance_date)).getText().toString());
		assertEquals("Main Stage", ((TextView) root.findViewById(R.id.details_performance_stage)).getText().toString());
		// The expected start time is formatted in the test's own time zone with the same pattern,
		// so the check holds wherever the test runs.
		assertEquals(new SimpleDateFormat("HH.mm").format(1814644800000L),
				((TextView) root.findViewById(R.id.details_performance_start_time)).getText().toString());
		// Four RSVP choices are offered, with "Not going" first.
		assertEquals(4, fragment.myRsvpContainer.getChildCount());
		assertEquals("Not going", ((RsvpItemView) fragment.myRsvpContainer.getChildAt(0)).getRsvpName());
		// signed out: the Facebook prompt instead of friends
		assertEquals(View.VISIBLE, root.findViewById(R.id.friends_facebook_logout_container).getVisibility());
		assertEquals(View.GONE, fragment.friendsLikeContainer.getVisibility());
		AppRule.waitFor(() -> "1".equals(fragment.totalCount.getText().toString()));
		// ImageLoader hands its answers over in batches, 100 ms after the first one
		AppRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each poll advances the looper by 100 ms so a pending batch is delivered; the width
			// check tells the loaded bitmap apart from any other bitmap drawable.
			return fragment.artistImage.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) fragment.artistImage.getDrawable()).getBitmap().getWidth() == 16;
		});

		// The click goes to the item's overlay view, which handles the tap for the whole RSVP
		// button.
		rsvpButton(fragment, "Going").findViewById(R.id.overlay).performClick();
		assertTrue(rsvpButton(fragment, "Going").isChecked());
		// The local row is updated at once, before the server answers, so no wait is needed here.
		assertEquals("r3", FestivalApp.getDbHelper().getArtistDao().queryForId("a1").getRsvpStatusId());
		// The count rises from the friend's 1 to 2 once the server has taken this answer.
		AppRule.waitFor(() -> "2".equals(fragment.totalCount.getText().toString()));
		// Recommendations appear only after the RSVP; they hold one artist, Mira Vale.
		AppRule.waitFor(() -> fragment.recommendedGrid.getVisibility() == View.VISIBLE);
		assertEquals(1, fragment.recommendedAdapter.getCount());
		assertEquals("Mira Vale", ((Artist) fragment.recommendedAdapter.getItem(0)).getName());

		// The full bio replaces the details screen in the content container, so the looper must
		// run before it is looked up.
		root.findViewById(R.id.btn_full_bio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArtistFullBioFragment bio = (ArtistFullBioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("The Lanterns", bio.nameView.getText().toString());
		assertEquals("Indie rock from Utrecht.", ((TextView) bio.getView().findViewById(R.id.artist_info)).getText().toString());
	}

	@Test
	public void changedRsvpMovesTheCheckTheCountAndTheListIcon() throws Exception {
		AppRule.resetServer();
		MainActivity activity = AppRule.startMain();
		final ArtistDetailsFragment fragment = openFromList(activity, "The Lanterns");
		rsvpButton(fragment, "Going").findViewById(R.id.overlay).performClick();
		// The first answer only has to reach the server count of 1 before it is changed.
		AppRule.waitFor(() -> "1".equals(fragment.totalCount.getText().toString()));

		rsvpButton(fragment, "Not going").findViewById(R.id.overlay).performClick();
		assertTrue(rsvpButton(fragment, "Not going").isChecked());
		assertEquals(false, rsvpButton(fragment, "Going").isChecked());
		// "Not going" is stored locally as r1 at once, and only one button stays checked.
		assertEquals("r1", FestivalApp.getDbHelper().getArtistDao().queryForId("a1").getRsvpStatusId());
		// Waiting for the request flag as well keeps the screen from being left while the change
		// is still in flight, so reopening reads the settled state.
		AppRule.waitFor(() -> "0".equals(fragment.totalCount.getText().toString()) && fragment.rsvpRequestSucceeded);

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.artist_item_name);
			if (name != null) {
				// Only The Lanterns shows its RSVP icon, even for "Not going"; other rows keep the
				// icon INVISIBLE, and the artist name is the failure message so a failing row is
				// named.
				assertEquals(name.getText().toString(), name.getText().toString().equals("The Lanterns") ? View.VISIBLE : View.INVISIBLE,
						list.getChildAt(i).findViewById(R.id.artist_item_my_rsvp_image).getVisibility());
			}
		}
		ArtistDetailsFragment again = openFromList(activity, "The Lanterns");
		assertTrue(rsvpButton(again, "Not going").isChecked());
		// The reopened screen lists exactly one performance for the artist.
		assertEquals(1, ((ViewGroup) again.getView().findViewById(R.id.performance_container)).getChildCount());
		assertEquals(false, rsvpButton(again, "Going").isChecked());
	}

	@Test
	public void recommendedArtistsBeyondFourFoldIntoAMoreTile() throws Exception {
		MainActivity activity = AppRule.startMain();
		// Two more artists are added after startup so five recommended ids can be resolved to
		// local rows.
		FestivalApp.getDbHelper().getArtistDao().create(new Artist("a6", "Neon Harbor", "", "", "", "", "", "Headliners"));
		FestivalApp.getDbHelper().getArtistDao().create(new Artist("a7", "Saltmarsh", "", "", "", "", "", "Local heroes"));
		final ArtistDetailsFragment fragment = openFromList(activity, "The Lanterns");
		GridView grid = fragment.recommendedGrid;

		fragment.showRecommended(new JSONObject("{\"recommended_artists\":[{\"id\":\"a2\"},{\"id\":\"a6\"},"
				+ "{\"id\":\"a3\"},{\"id\":\"a4\"},{\"id\":\"a7\"}]}"), grid);
		// Five recommendations fold into four tiles: a2, a6 and a3 followed by a "More" tile.
		assertEquals(4, grid.getAdapter().getCount());
		grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1000, 2000);
		// The third tile is a3, Low Tide, so the tiles keep the order of the server's list.
		assertEquals("Low Tide", ((TextView) grid.getChildAt(2).findViewById(R.id.artist_name)).getText().toString());
		// a changed data set sends every tile, the "More" tile among them, to the grid's recycler
		fragment.recommendedAdapter.notifyDataSetChanged();
		grid.layout(0, 0, 1000, 2000);

		// Clicking "More", the fourth tile, shows all five artists and sets the grid to two rows
		// of container height.
		grid.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(2 * fragment.getContainerHeight(), grid.getLayoutParams().height);

		grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1000, 2000);
		// The first tile is a2, Mira Vale; tapping it loads that artist into the same fragment,
		// which then hides the performance block.
		grid.getChildAt(0).performClick();
		assertEquals("Mira Vale", fragment.nameView.getText().toString());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.artist_performance_container).getVisibility());
	}
}
