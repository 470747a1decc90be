/*
 * Drives pull to refresh on the artists list with synthetic touch events, then checks the database
 * and the stored settings after the sync it triggers. Each test first opens MainActivity on the
 * artists scope and sets the stored sync time back to EARLIER_SYNC. It then pulls and waits for
 * either the stored sync time to change or a dialog to appear. The three cases are: a refused
 * token that is replaced during the sync, a missing network followed by recovery, and a server
 * that does not answer. The last two also check that a failed sync stores nothing.
 */
package nl.galnolio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.AccessToken;
import server.FestivalApiServer;

/**
 * J3: pull to refresh on the artists list syncs /api/sync into the database through
 * MainActivity.fetchData, fetching a token first when the stored one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchDataTest {

	/** The time of the seed's first wave: a2, p4, n2 and the tombstones a5, p6, n3 changed after it. */
	private static final long EARLIER_SYNC = 1717236000000L;

	@Test
	public void pullSyncsTheChangesSinceTheStoredSinceWithANewToken() throws Exception {
		MainActivity activity = openArtistsList();
		Dao<Artist, String> artists = FestivalApp.getDbHelper().getArtistDao();
		// The state of an earlier sync: a5 still there, a1 and a2 as they were, a2 answered "Going".
		SettingsStore.setSyncInfoSince(EARLIER_SYNC);
		// a5 is put back locally so that the sync's tombstone for it can be seen by the row
		// disappearing.
		artists.createOrUpdate(new Artist("a5", "Gone Act", "", "", "", "", "", "Local heroes"));
		Artist a1 = artists.queryForId("a1");
		// a1 did not change after EARLIER_SYNC, so keeping this local name shows that the sync
		// only overwrites rows the server changed since the stored time.
		a1.setName("Earlier name");
		artists.update(a1);
		Artist a2 = artists.queryForId("a2");
		// a2 did change after that time. Its name is replaced by the server's, while the local
		// answer r3 must survive the update.
		a2.setName("Earlier name");
		a2.setRsvpStatusId("r3");
		artists.update(a2);
		// A token the server no longer knows: the sync gets 401, fetches a token and is retried.
		SettingsStore.saveToken(new AccessToken("expired", "bearer", 3600, "read write", "s", "v", -1));

		// A change in the stored sync time is taken as the end of a successful sync.
		pull(activity);
		AppRule.waitFor(() -> SettingsStore.getSyncInfoSince() != EARLIER_SYNC);

		assertNotEquals("expired", SettingsStore.getStoredToken().getAccessToken());
		// The new value must be a current time, within the last 60000 ms, not merely a later
		// value.
		assertTrue(SettingsStore.getSyncInfoSince() > System.currentTimeMillis() - 60000);
		assertNull(artists.queryForId("a5"));
		assertEquals("Earlier name", artists.queryForId("a1").getName());
		assertEquals("Mira Vale", artists.queryForId("a2").getName());
		// The RSVP answer is local data; the synced artist row does not overwrite it.
		assertEquals("r3", artists.queryForId("a2").getRsvpStatusId());
	}

	@Test
	public void withoutNetworkThePullEndsWithTheNoConnectionDialogAndALaterPullSyncs() throws Exception {
		MainActivity activity = openArtistsList();
		SettingsStore.setSyncInfoSince(EARLIER_SYNC);
		// The restore runnable is kept so the network can be brought back later in the same test.
		Runnable networkOn = AppRule.networkOff(activity);
		// Counting the shown dialogs beforehand lets the test require exactly one new dialog.
		int shown = ShadowDialog.getShownDialogs().size();

		pull(activity);
		// A single idle is enough: the no-network path ends on the main looper without waiting for
		// any request.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_connection_text), shadowOf(alert).getMessage().toString());
		// A failed pull leaves the stored time as it was, so the next pull asks for the same
		// changes.
		assertEquals(EARLIER_SYNC, SettingsStore.getSyncInfoSince());

		// The network is back: the next pull syncs.
		alert.dismiss();
		// Restoring the original network infos is all it takes for the next pull to go through.
		networkOn.run();
		pull(activity);
		AppRule.waitFor(() -> SettingsStore.getSyncInfoSince() != EARLIER_SYNC);
	}

	@Test
	public void aSyncTheServerDoesNotAnswerShowsTheNoConnectionDialog() throws Exception {
		MainActivity activity = openArtistsList();
		SettingsStore.setSyncInfoSince(EARLIER_SYNC);
		// With the network still up, only the request itself fails, which exercises a different
		// path from the one in the previous test.
		FestivalApiServer.stop();
		try {
			pull(activity);
			AppRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// finally restarts the server even when the wait times out, keeping the same port the
			// app uses.
			AppRule.resetServer();
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.no_connection_text), shadowOf(alert).getMessage().toString());
		assertEquals(EARLIER_SYNC, SettingsStore.getSyncInfoSince());
		// A failed sync adds no artists, so a5 does not appear.
		assertFalse(FestivalApp.getDbHelper().getArtistDao().idExists("a5"));
	}

	private static MainActivity openArtistsList() throws Exception {
		MainActivity activity = AppRule.startMain();
		activity.onScopeSelected("artists_list");
		// onScopeSelected only queues the fragment change; the idle commits it, so the list view
		// exists before pull looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A finger goes down on the top of the list and moves down 200 px. */
	private static void pull(MainActivity activity) {
		// The touches go to the list's parent layout, which handles the pull, rather than to the
		// list itself.
		View list = activity.getArtistListFragment().getView().findViewById(R.id.list_view);
		ViewGroup layout = (ViewGroup) list.getParent();
		float x = list.getLeft() + list.getWidth() / 2f;
		// Starting 10 px below the list's top places the finger inside the list, at its horizontal
		// centre.
		float y = list.getTop() + 10;
		long time = SystemClock.uptimeMillis();
		// All three events share the same down time and are 50 ms apart, so they form a single
		// gesture from down through the move to up.
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y + 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
	}
}
