/*
 * Exercises the photostream gallery inside CameraActivity. openGallery resets the server, seeds it
 * with numbered photos through ApiClient.addPhotostreamImage and opens the gallery from the photos
 * tab. settle scrolls the grid until paging stops, and numbers reads each photo's number back out
 * of its URL, so a list such as [13, 12, …, 0] shows both order and completeness. The static
 * counter added links those numbers to insertion order across several addPhotos calls in one test.
 * The tests cover the detail pager opened from the grid, paging triggered from the pager,
 * pull-to-refresh and a pull while offline.
 */
package nl.galnolio.android.core.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.CameraActivity;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.GalleryItem;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

/**
 * The photo gallery: the gallery button of the photos tab opens CameraActivity on the photostream
 * grid, which pages through the stand-in server's photostream, refreshes on a pull and opens the
 * detail pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryFragmentTest {

	/**
	 * Number for the next seeded photo. openGallery resets it to 0 and it keeps counting across
	 * addPhotos calls: openGallery(3) gives 0 to 2, and a later addPhotos(2) gives 3 and 4.
	 */
	private static int added;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds photos to the photostream through the app's own request; photo n's URL ends in "?n=n". */
	private static void addPhotos(int count) throws Exception {
		// Counts answered requests, so each iteration can wait for its own answer.
		final AtomicInteger answered = new AtomicInteger();
		for (int i = 0; i < count; i++) {
			ApiClient.addPhotostreamImage(new ApiCallback<String, VolleyError>() {
				@Override
				public void onSuccess(String url) {
					answered.incrementAndGet();
				}

				@Override
				public void onFailure(VolleyError error) {
					throw new AssertionError(error);
				}
			}, System.getProperty("s3_endpoint") + "/festival-photos/seed/photo.png?n=" + added++);
			final int expected = i + 1;
			// Waiting for each answer before sending the next keeps the server's insertion order
			// equal to the n order.
			AppRule.waitFor(() -> answered.get() == expected);
		}
	}

	private static Fragment content(CameraActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static CameraActivity openGallery(int photos) throws Exception {
		// The counter is static, so it is reset here, or numbers from an earlier test would carry
		// over.
		added = 0;
		AppRule.resetServer();
		MainActivity main = AppRule.startMain();
		// Photos are added before the gallery opens, so its first fetch already sees them.
		addPhotos(photos);
		main.onScopeSelected("photos");
		idle();
		main.getPhotosFragment().getView().findViewById(R.id.gallery).performClick();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		idle();
		return camera;
	}

	/** Scrolls the grid to its end until no page is being fetched. */
	private static GridView settle(final PhotoGalleryFragment gallery) throws Exception {
		final GridView grid = (GridView) gallery.getView().findViewById(R.id.grid_view);
		// Holds the page seen in the previous round and starts at -1; the loop ends once
		// gallery.loading is true and getPage() has not changed between two rounds.
		final int[] page = { -1 };
		AppRule.waitFor(() -> {
			// Selecting the last item scrolls the grid to its end, which is what asks the gallery
			// for the next page.
			grid.setSelection(grid.getCount() - 1);
			idle();
			if (gallery.loading && gallery.getPage() == page[0])
				return true;
			page[0] = gallery.getPage();
			return false;
		});
		return grid;
	}

	/** The number at the end of each grid item's image URL, top to bottom. */
	private static List<Integer> numbers(GridView grid) {
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String url = ((GalleryItem) grid.getAdapter().getItem(i)).getImageUrl();
			// Parses the digits after "?n=": ".../photo.png?n=7" gives 7.
			numbers.add(Integer.parseInt(url.substring(url.indexOf("?n=") + 3)));
		}
		return numbers;
	}

	/**
	 * newestFirst(3) is [2, 1, 0], the order in which the grid lists the photos.
	 */
	private static List<Integer> newestFirst(int count) {
		List<Integer> numbers = new ArrayList<>();
		for (int n = count - 1; n >= 0; n--)
			numbers.add(n);
		return numbers;
	}

	private static GalleryDetailFragment detail(PhotoPagerFragment pager, int position) {
		for (Fragment f : pager.getChildFragmentManager().getFragments()) {
			// Detail pages number from 1, so grid position 2 matches getPosition() 3, the same
			// number as in the "3 from 14" header.
			if (f instanceof GalleryDetailFragment && ((GalleryDetailFragment) f).getPosition() == position + 1)
				return (GalleryDetailFragment) f;
		}
		// No detail page at that position has been created by the pager's child fragment manager.
		throw new AssertionError("no detail page " + position);
	}

	@Test
	public void gridShowsThePhotostreamAndOpensTheDetailPager() throws Exception {
		CameraActivity camera = openGallery(14);
		PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		GridView grid = settle(gallery);
		// Two pages of 12, newest first.
		assertEquals(newestFirst(14), numbers(grid));

		shadowOf(grid).performItemClick(2);
		idle();
		PhotoPagerFragment pager = (PhotoPagerFragment) content(camera);
		// The pager opens at the grid position that was clicked.
		assertEquals(2, pager.pager.getCurrentItem());
		GalleryDetailFragment detail = detail(pager, 2);
		assertEquals("3 from 14", ((TextView) detail.getView().findViewById(R.id.gallery_header)).getText().toString());
		assertEquals(((GalleryItem) grid.getAdapter().getItem(2)).getImageUrl(), detail.getItem().getImageUrl());

		// Back to the grid; another photo opens the same pager again at its place.
		camera.onBackPressed();
		idle();
		assertTrue(content(camera) instanceof PhotoGalleryFragment);
		// The grid is looked up again after Back, because the gallery's view may have been
		// rebuilt.
		grid = (GridView) gallery.getView().findViewById(R.id.grid_view);
		// Item 12 belongs to the second page, so the same pager must also reach items beyond the
		// first page.
		shadowOf(grid).performItemClick(12);
		idle();
		assertEquals(12, pager.pager.getCurrentItem());
		assertEquals("13 from 14", ((TextView) detail(pager, 12).getView().findViewById(R.id.gallery_header)).getText().toString());
	}

	@Test
	public void detailPagerAtTheLastPhotoFetchesTheNextPage() throws Exception {
		CameraActivity camera = openGallery(30);
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		final int loaded = gallery.items.size();
		// With 30 photos the first load cannot hold them all, which leaves a next page for the
		// pager to fetch.
		assertTrue(loaded < 30);

		gallery.getPagerFragment().setPosition(0);
		// Opens the last loaded photo, so the pager starts at its last page.
		shadowOf((GridView) gallery.getView().findViewById(R.id.grid_view)).performItemClick(loaded - 1);
		idle();
		final PhotoPagerFragment pager = (PhotoPagerFragment) content(camera);
		// The pager's adapter grows when the next page arrives; the wait ends at the first growth.
		AppRule.waitFor(() -> pager.pager.getAdapter().getCount() > loaded);
		assertEquals(loaded - 1, pager.pager.getCurrentItem());
		// One fetch adds one page of 12, capped at 30: with 12 loaded the count becomes 24.
		assertEquals(Math.min(30, loaded + 12), pager.pager.getAdapter().getCount());
		// The gallery's own item list grows along with the pager, in the same newest-first order.
		assertEquals(newestFirst(30).subList(0, pager.pager.getAdapter().getCount()), numbers(gallery));
	}

	/** Back from the pager, the grid made anew from the kept photos still pages on, under its action bar buttons. */
	@Test
	public void aGridBackFromThePagerStillFetchesFurtherPages() throws Exception {
		CameraActivity camera = openGallery(30);
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		// Opens the pager only after loading has finished, so the grid is rebuilt from settled
		// items.
		AppRule.waitFor(() -> !gallery.loading);
		shadowOf((GridView) gallery.getView().findViewById(R.id.grid_view)).performItemClick(0);
		idle();
		camera.onBackPressed();
		idle();
		// The action bar's custom view must still show its buttons after coming back from the
		// pager.
		assertEquals(View.VISIBLE, camera.getSupportActionBar().getCustomView().findViewById(R.id.button1).getVisibility());
		// settle must still page the rebuilt grid through all 30 photos.
		assertEquals(newestFirst(30), numbers(settle(gallery)));
	}

	/**
	 * Same parsing as the GridView overload, but over gallery.items rather than the grid's
	 * adapter.
	 */
	private static List<Integer> numbers(PhotoGalleryFragment gallery) {
		List<Integer> numbers = new ArrayList<>();
		for (GalleryItem item : gallery.items)
			numbers.add(Integer.parseInt(item.getImageUrl().substring(item.getImageUrl().indexOf("?n=") + 3)));
		return numbers;
	}

	@Test
	public void pullToRefreshReloadsFromTheFirstPage() throws Exception {
		final CameraActivity camera = openGallery(3);
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		final GridView grid = settle(gallery);
		assertEquals(newestFirst(3), numbers(grid));
		// Photos 3 and 4 exist only on the server until the refresh fetches them.
		addPhotos(2);

		// A pull down on the grid, which is at its top.
		long now = SystemClock.uptimeMillis();
		// Down at y 50, then a move to y 400 drags 350 px downwards; the grid is at its top, so
		// the layout treats the drag as a pull.
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		// The title view is hidden while the pull is in progress.
		assertEquals(View.GONE, camera.getTitleView().getVisibility());
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));

		// The refresh reloads from the first page, so the count becomes 5 in newest-first order
		// rather than 3 plus appended items.
		AppRule.waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(newestFirst(5), numbers(grid));
		// Advances the clock by 300 ms, enough for the title view to come back once the refresh
		// has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, camera.getTitleView().getVisibility());
	}

	@Test
	public void refreshAfterThePagerWasLeftAtAPhotoPastTheFirstPageShowsTheFirstPage() throws Exception {
		final CameraActivity camera = openGallery(14);
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		settle(gallery);
		// Item 13 is the last photo and lies on the second page, so the pager is left past the
		// first page.
		shadowOf((GridView) gallery.getView().findViewById(R.id.grid_view)).performItemClick(13);
		idle();
		camera.onBackPressed();
		idle();
		final GridView grid = (GridView) gallery.getView().findViewById(R.id.grid_view);
		// The grid must be at its top for the pull below to count as a refresh.
		grid.setSelection(0);
		idle();
		addPhotos(2);

		pull(gallery);
		// After the refresh the grid pages again from the first page, through all 16 photos.
		assertEquals(newestFirst(16), numbers(settle(gallery)));

		shadowOf(grid).performItemClick(13);
		idle();
		PhotoPagerFragment pager = (PhotoPagerFragment) content(camera);
		assertEquals(13, pager.pager.getCurrentItem());
		// The pager's adapter follows the refreshed list: it has 16 photos and opens at the
		// clicked position.
		assertEquals(16, pager.pager.getAdapter().getCount());
	}

	/** A pull down on the grid, which is at its top. */
	private static void pull(PhotoGalleryFragment gallery) {
		// The same down, move and up sequence as in pullToRefreshReloadsFromTheFirstPage, with no
		// check in between.
		long now = SystemClock.uptimeMillis();
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		gallery.pullToRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void anOfflinePullEndsTheRefreshAndAPullWithTheNetworkBackLoadsTheFirstPage() throws Exception {
		final CameraActivity camera = openGallery(3);
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		final GridView grid = settle(gallery);
		grid.setSelection(0);
		idle();
		// The returned Runnable turns the network back on later.
		Runnable networkOn = AppRule.networkOff(camera);
		// Dialogs shown so far are counted, so the assertion below only sees dialogs that the pull
		// opens.
		int shown = ShadowDialog.getShownDialogs().size();

		pull(gallery);
		// Advances the clock by two seconds so the offline request can fail and the refresh can
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Exactly one new dialog, and the title view is visible again, which means the refresh has
		// ended.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(View.VISIBLE, camera.getTitleView().getVisibility());

		// The network is back and a photo was added meanwhile: a pull on the same grid shows it.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		networkOn.run();
		addPhotos(1);
		pull(gallery);
		// The same grid refreshes normally once the network is back, showing the added photo 3
		// first.
		AppRule.waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals(newestFirst(4), numbers(grid));
	}
}
