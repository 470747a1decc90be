/*
 * Covers the launcher's start paths. A first run syncs from the server while SyncSplashFragment
 * shows, then moves on to the promo screen. A later start skips that fill, and a first run also
 * restores RSVPs the server has saved. A failed first sync goes straight to MainActivity. The
 * current screen is read from the fragment in android.R.id.content, and the tests wait for it to
 * become PromoSplashFragment. Tests that stop the server restart it in a finally block.
 */
package nl.galnolio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.galnolio.android.core.db.models.RsvpStatus;
import nl.galnolio.android.core.fragments.splash.PromoSplashFragment;
import nl.galnolio.android.core.fragments.splash.SyncSplashFragment;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;
import server.FestivalApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private static Fragment content(StartActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Starts the launcher as the host does and waits for the promo screen. */
	private static StartActivity startToPromo() throws Exception {
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		AppRule.waitFor(() -> content(activity) instanceof PromoSplashFragment);
		return activity;
	}

	@Test
	public void firstRunFillsTheDatabaseShowsThePromoAndNextOpensTheMainScreen() throws Exception {
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Right after setup the sync has not finished yet, so the sync splash is still showing.
		assertTrue(content(activity) instanceof SyncSplashFragment);
		AppRule.waitFor(() -> content(activity) instanceof PromoSplashFragment);
		// The seed holds four artists, and a completed first sync clears the empty flag.
		assertEquals(4, FestivalApp.getDbHelper().getArtistDao().countOf());
		assertFalse(SettingsStore.isEmpty());

		content(activity).getView().findViewById(R.id.next_menu_item).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Next starts MainActivity and finishes the launcher.
		assertTrue(activity.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getNavigationBarFragment().getView().isShown());
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		// The first opening of MainActivity shows the pull-to-refresh hint.
		assertEquals(main.getString(R.string.pull_to_refresh_dialog_title), shadowOf(hint).getTitle().toString());

		// After the dialog record is reset, a second MainActivity shows no dialog, so the hint
		// appears only on the first opening.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** An answer the server keeps for an artist this phone no longer has comes first; the rest is still restored. */
	@Test
	public void firstRunRestoresTheRsvpsTheServerKeeps() throws Exception {
		// Syncing first gives the server data to work with. Each RSVP is then saved and awaited
		// before the next, and the local rows are cleared afterwards.
		AppRule.syncSeed();
		for (String artist : new String[] { "gone", "a2" }) {
			final AtomicBoolean saved = new AtomicBoolean();
			ApiClient.setMyRsvp(new ApiCallback<JSONObject, VolleyError>() {
				@Override
				public void onSuccess(JSONObject response) {
					saved.set(true);
				}

				@Override
				public void onFailure(VolleyError error) {
					throw new AssertionError(error);
				}
			}, 3, artist);
			AppRule.waitFor(saved::get);
		}
		// The database is cleared before the launcher starts, so a2's answer can only come back
		// from the server.
		FestivalApp.getDbHelper().clearDataBase();

		startToPromo();
		// RsvpStatus.getRsvpByCode maps the code 3 that was sent to the status id stored on the
		// artist row.
		assertEquals(RsvpStatus.getRsvpByCode(3).getId(),
				FestivalApp.getDbHelper().getArtistDao().queryForId("a2").getRsvpStatusId());
	}

	@Test
	public void laterStartSkipsTheFill() throws Exception {
		AppRule.syncSeed();
		// Deleting a4 after the seed sync leaves a state that a refill would undo; a count that
		// stays at 3 shows no fill ran.
		FestivalApp.getDbHelper().getArtistDao().deleteById("a4");

		startToPromo();
		assertEquals(3, FestivalApp.getDbHelper().getArtistDao().countOf());
	}

	@Test
	public void failedFirstSyncOpensTheMainScreenAndKeepsTheDatabaseEmpty() throws Exception {
		FestivalApiServer.stop();
		try {
			final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
			// With the server down, the launcher finishes instead of showing the promo screen.
			AppRule.waitFor(activity::isFinishing);
			assertEquals(MainActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// The empty flag stays set and no artists are stored.
			assertTrue(SettingsStore.isEmpty());
			assertEquals(0, FestivalApp.getDbHelper().getArtistDao().countOf());
		} finally {
			AppRule.resetServer();
		}
	}
}
