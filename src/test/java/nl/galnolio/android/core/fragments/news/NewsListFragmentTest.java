/*
 * Tests the news list and its detail page. It covers list order, the detail's title, HTML, photo
 * and embedded YouTube player, and how video links are read. openNews opens the scope and returns
 * the list. openRow clicks a freshly inflated row and returns the fragment now in the content
 * container. The second test adds two items through the DAO before the list opens. It later edits
 * one item and reopens it through back navigation so the detail reads the changed link.
 */
package nl.galnolio.android.core.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.News;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

	/** Opens the news tab and answers its list. */
	private static ListView openNews(MainActivity activity) {
		activity.onScopeSelected("news");
		shadowOf(Looper.getMainLooper()).idle();
		// The news fragment's view exists only after the idle above.
		return (ListView) activity.getNewsFragment().getView().findViewById(R.id.list_view);
	}

	/** Taps row {@code position} of the list and answers the detail fragment it opens. */
	private static NewsDetailFragment openRow(MainActivity activity, ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (NewsDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void listsNewsNewestFirstAndOpensDetailWithPhotoAndVideo() throws Exception {
		MainActivity activity = AppRule.startMain();
		ListView list = openNews(activity);

		// Only the two seeded items at this point.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Aftermovie 2026", title(list, 0));
		assertEquals("Timetable published", title(list, 1));

		NewsDetailFragment detail = openRow(activity, list, 0);
		View view = detail.getView();
		assertEquals("Aftermovie 2026", ((TextView) view.findViewById(R.id.news_title)).getText().toString());
		// News HTML is loaded as it is, unlike the info and place pages, which wrap theirs.
		assertEquals("<p>Watch last year's aftermovie.</p>",
				shadowOf((WebView) view.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertTrue(photo.getImageURL().endsWith("/festival-photos/seed/photo.png"));
		// With a photo and a video link both present, both views are made visible.
		assertEquals(View.VISIBLE, view.findViewById(R.id.video).getVisibility());
		YouTubePlayerSupportFragment video = (YouTubePlayerSupportFragment) detail.getChildFragmentManager()
				.findFragmentById(R.id.video_fragment);
		assertNotNull(video);
		// The id the video fragment received, as read from the item's link.
		assertEquals("aftermovie1", video.player.videoId);

		// Back returns to the list, and the video fragment is released on the way.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsListFragment);
	}

	/**
	 * The order is the publication date's, not the row's own date; a short youtu.be link carries
	 * its id in the path; a "null" link or no photo hides the video and the photo.
	 */
	@Test
	public void ordersByPublicationDateAndReadsVideoLinks() throws Exception {
		MainActivity activity = AppRule.startMain();
		// The last constructor argument decides the order. n11 has 1720000000000, above n10's
		// 1719000000000, so n11 comes first. The third argument, 1000 for n11 against
		// 1900000000000 for n10, would give the opposite order.
		FestivalApp.getDbHelper().getNewsDao().createOrUpdate(new News("n10", "Short link", 1900000000000L, "",
				"", "https://youtu.be/shortid", "<p>short</p>", 1719000000000L));
		// The link is the text NULL, not a null reference; the item must still open, with its
		// video hidden.
		FestivalApp.getDbHelper().getNewsDao().createOrUpdate(new News("n11", "No video", 1000L, "",
				"", "NULL", "<p>none</p>", 1720000000000L));
		ListView list = openNews(activity);

		// Two seeded items plus the two added ones.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("No video", title(list, 0));
		assertEquals("Short link", title(list, 1));
		assertEquals("Aftermovie 2026", title(list, 2));

		NewsDetailFragment detail = openRow(activity, list, 1);
		// For the short youtu.be form, the id comes from the link's path, giving shortid.
		assertEquals("shortid", ((YouTubePlayerSupportFragment) detail.getChildFragmentManager()
				.findFragmentById(R.id.video_fragment)).player.videoId);
		// An empty photo argument hides the photo view.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.photo).getVisibility());

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The list view is fetched again after back, because the fragment's view can be rebuilt.
		detail = openRow(activity, (ListView) activity.getNewsFragment().getView().findViewById(R.id.list_view), 0);
		assertEquals("No video", ((TextView) detail.getView().findViewById(R.id.news_title)).getText().toString());
		assertEquals(View.GONE, detail.getView().findViewById(R.id.video).getVisibility());

		// A link without a scheme has no host to read an id from: the item opens without a video.
		News noScheme = FestivalApp.getDbHelper().getNewsDao().queryForId("n11");
		// The edited row is saved to the database; the reopened detail has to read it again for
		// the assertion below to hold.
		noScheme.setVideoUrl("www.youtube.com/watch?v=plain");
		FestivalApp.getDbHelper().getNewsDao().update(noScheme);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		detail = openRow(activity, (ListView) activity.getNewsFragment().getView().findViewById(R.id.list_view), 0);
		assertEquals("No video", ((TextView) detail.getView().findViewById(R.id.news_title)).getText().toString());
		// A scheme-less link gives no host, so the item opens with its video view gone rather than
		// failing.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.video).getVisibility());
	}
}
