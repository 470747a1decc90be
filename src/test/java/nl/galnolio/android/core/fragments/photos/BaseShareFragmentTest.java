/*
 * Tests photo sharing from a gallery detail page inside CameraActivity. openNewestPhoto resets the
 * test server, posts two photostream images through ApiClient and waits for both callbacks. It
 * then opens the gallery from the photos scope by building CameraActivity from the intent
 * MainActivity started. It taps the first grid cell and picks the pager's detail page at position
 * 1. Each test registers or omits the Twitter and Facebook apps before that call. signOut closes
 * the Facebook session after every test, so a signed-in state never carries into the next one.
 */
package nl.galnolio.android.core.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.CameraActivity;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

/**
 * Sharing a photo from its detail page: Twitter through its app (or the store when it is not
 * installed), Facebook through its app's share dialog (or the feed dialog once signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseShareFragmentTest {

	/**
	 * Set by openNewestPhoto; nextStarted and the pause and resume in the third test use it, so
	 * they work only after that call.
	 */
	private ActivityController<CameraActivity> controller;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowPackageManager packageManager() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	private static void installTwitter() {
		// The composer activity gets a plain-text send filter so that intent resolution for a
		// share to the Twitter package finds a target; registering only the package would not
		// answer such a query.
		ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
		packageManager().addActivityIfNotPresent(composer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// The MIME literal is valid, so this checked exception is only rethrown unchecked to
			// keep the helper's signature free of it.
			throw new AssertionError(e);
		}
		packageManager().addIntentFilterForActivity(composer, filter);
	}

	private static void installFacebook() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		packageManager().installPackage(facebook);
	}

	/** Two photos in the photostream; opens the gallery and taps the newest one. */
	private GalleryDetailFragment openNewestPhoto() throws Exception {
		AppRule.resetServer();
		MainActivity main = AppRule.startMain();
		final AtomicInteger added = new AtomicInteger();
		for (int i = 0; i < 2; i++) {
			ApiClient.addPhotostreamImage(new ApiCallback<String, VolleyError>() {
				@Override
				public void onSuccess(String url) {
					added.incrementAndGet();
				}

				@Override
				public void onFailure(VolleyError error) {
					// Any upload failure is raised as an assertion error from the callback.
					throw new AssertionError(error);
				}
			}, System.getProperty("s3_endpoint") + "/festival-photos/seed/photo.png");
		}
		// Waits until both adds have been acknowledged, so the gallery can load two items.
		AppRule.waitFor(() -> added.get() == 2);

		main.onScopeSelected("photos");
		idle();
		main.getPhotosFragment().getView().findViewById(R.id.gallery).performClick();
		// Robolectric does not launch started activities on its own, so CameraActivity is built
		// from the intent the gallery button started.
		controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final CameraActivity camera = controller.get();
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		// Gallery items load asynchronously; waiting for two keeps the grid click from landing on
		// an empty grid.
		AppRule.waitFor(() -> gallery.items.size() == 2);
		shadowOf((GridView) gallery.getView().findViewById(R.id.grid_view)).performItemClick(0);
		idle();
		// The pager can hold several page fragments at once, so the page whose getPosition is 1 is
		// searched for among them.
		for (Fragment f : ((PhotoPagerFragment) content(camera)).getChildFragmentManager().getFragments()) {
			if (f instanceof GalleryDetailFragment && ((GalleryDetailFragment) f).getPosition() == 1)
				return (GalleryDetailFragment) f;
		}
		throw new AssertionError("no detail page");
	}

	private static Fragment content(CameraActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The texts shown in a view tree, one a line. */
	private static String texts(View view) {
		// A TextView contributes its text and a newline, a group contributes its children's texts
		// in order, and any other view contributes nothing.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private Intent nextStarted() {
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void sharesAPhotoThroughTheTwitterAndFacebookApps() throws Exception {
		installTwitter();
		installFacebook();
		GalleryDetailFragment detail = openNewestPhoto();
		// The expected share URL is the API base URL with the path /photostream/2 appended.
		String shareUrl = System.getProperty("api_base_url") + "/photostream/2";
		assertEquals(shareUrl, detail.getItem().getShareUrl());

		detail.getView().findViewById(R.id.btn_share_twitter).performClick();
		Intent chooser = nextStarted();
		// With the Twitter app resolvable, the button wraps the tweet in a chooser; the tweet
		// intent itself travels in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tweet.getPackage());
		// The tweet text is the fixed sentence, a space, then the share URL.
		assertEquals("My photo from the festival " + shareUrl, tweet.getStringExtra(Intent.EXTRA_TEXT));

		detail.getView().findViewById(R.id.btn_share_fb).performClick();
		Intent post = nextStarted();
		assertEquals("com.facebook.katana", post.getPackage());
		assertEquals(shareUrl, post.getStringExtra("link"));
		assertEquals("My photo from the festival", post.getStringExtra("name"));
	}

	@Test
	public void withoutTwitterTheInstallPromptOpensTheStore() throws Exception {
		GalleryDetailFragment detail = openNewestPhoto();

		detail.getView().findViewById(R.id.btn_share_twitter).performClick();
		idle();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.twitter_install_msg), shadowOf(prompt).getMessage().toString());
		// Nothing is started until the prompt is answered.
		assertNull(nextStarted());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.twitter.android", store.getDataString());
	}

	@Test
	public void withoutFacebookTheShareWaitsForSignInThenShowsTheFeedDialog() throws Exception {
		// The session is closed first so the share starts signed out.
		Session.getActiveSession().closeAndClearTokenInformation();
		GalleryDetailFragment detail = openNewestPhoto();

		// Signed out: the share is kept while the sign-in runs; no dialog yet.
		detail.getView().findViewById(R.id.btn_share_fb).performClick();
		idle();
		// With no Facebook app and no session, the share is held back and neither a dialog nor an
		// activity appears yet.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(nextStarted());

		// Back from a sign-in that opened a session: the feed dialog shows the photo's link.
		Session.openActiveSession("facebook-token", "10001", "Alex");
		// Pausing and resuming replays the return from sign-in; the share held back earlier runs
		// on resume now that a session is open.
		controller.pause().resume();
		idle();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog);
		assertTrue(feed.isShowing());
		// The share URL must appear among the texts shown in the feed dialog's view tree.
		assertTrue(texts(feed.getWindow().getDecorView()).contains(detail.getItem().getShareUrl()));
		feed.dismiss();

		// Signed in already: the feed dialog shows at once.
		detail.getView().findViewById(R.id.btn_share_fb).performClick();
		idle();
		// A new dialog object, not the dismissed one, must be showing right after the click, with
		// no sign-in step in between.
		assertTrue(ShadowDialog.getLatestDialog() != feed && ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void signOut() {
		// Runs after every test, so no Facebook session leaks into the next one.
		Session.getActiveSession().closeAndClearTokenInformation();
	}
}
