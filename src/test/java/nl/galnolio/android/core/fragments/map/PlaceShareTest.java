/*
 * Checks both share buttons on a place opened from the map. A package is registered under the
 * Facebook app's name, so the Facebook button starts an intent to that package carrying the
 * place's link and text. No Twitter app is registered, so the Twitter button shows an install
 * prompt whose positive button opens the store page. The package is registered before startMain,
 * and the place is opened by clicking the first marker child of the map view.
 */
package nl.galnolio.android.core.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;

/**
 * The share buttons of a place (BaseFilterFragment's share): without the Twitter app the install
 * prompt leads to the store; with the Facebook app its share dialog gets the place.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceShareTest {

	@Test
	public void placeSharesThroughFacebookAppAndOffersTwitterFromTheStore() throws Exception {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Only a package name is registered, with no activities or intent filters, which is enough
		// for the Facebook path asserted below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		MainActivity activity = AppRule.startMain();
		activity.onScopeSelected("map");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup markers = (ViewGroup) activity.getMapFragment().getChildFragmentManager().findFragmentById(R.id.map).getView();
		// Marker order is not fixed, so the expected description is built from whatever name the
		// opened place shows.
		markers.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlaceFragment place = (PlaceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

		place.getView().findViewById(R.id.btn_share_fb).performClick();
		// getNextStartedActivity removes and returns the latest started intent, so each started
		// activity can be read only once.
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", post.getPackage());
		// The link is the app's fixed default share string rather than a per-place address.
		assertEquals(activity.getString(R.string.place_default_share_url), post.getStringExtra("link"));
		String name = ((TextView) place.getView().findViewById(R.id.place_header)).getText().toString();
		// The description is the fixed prefix followed by the place name read from place_header.
		assertEquals("Meet me at " + name, post.getStringExtra("description"));

		place.getView().findViewById(R.id.btn_share_twitter).performClick();
		// Without a Twitter app the click shows a dialog instead of starting an activity; the idle
		// lets it appear.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.twitter_install_msg), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.twitter.android", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
