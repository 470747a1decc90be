/*
 * Checks the info overlay opened by the action bar's info button: it loads the current screen's
 * help into a WebView, repeats the screen title, and on close slides out and gives the activity
 * its free rotation back. openInfo clicks the menu item and drains the main looper so the fragment
 * transaction has run before the tag lookup. shown reads the last loadDataWithBaseURL call
 * recorded by Robolectric's WebView shadow, which is null when the overlay never loaded any
 * content.
 */
package nl.galnolio.android.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogFragmentTest {

	/** Taps the action bar's info button and returns the overlay it opened. */
	private static InfoDialogFragment openInfo(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_info);
		shadowOf(Looper.getMainLooper()).idle();
		return (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
	}

	private static ShadowWebView.LoadDataWithBaseURL shown(InfoDialogFragment info) {
		// Returns null when nothing was ever loaded, which is how the test for a screen without
		// help recognises the empty overlay.
		return shadowOf((WebView) info.getView().findViewById(R.id.info_content)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void infoShowsTheHelpOfTheCurrentScreen() throws Exception {
		MainActivity activity = AppRule.startMain();
		InfoDialogFragment info = openInfo(activity);
		assertTrue(shown(info).data.contains("Pull down to refresh. Tap an artist for details."));
		assertEquals(activity.getTitleView().getText().toString(),
				((TextView) info.getView().findViewById(R.id.action_bar_title)).getText().toString());
		// Dismissing first lets the next openInfo find the new overlay under the same tag rather
		// than this one.
		info.dismiss();

		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(openInfo(activity)).data.contains("Swipe between the days."));
	}

	@Test
	public void aScreenWithoutHelpShowsAnEmptyOverlay() throws Exception {
		MainActivity activity = AppRule.startMain();
		activity.onScopeSelected("news");
		shadowOf(Looper.getMainLooper()).idle();
		// The news screen has no help text, so the overlay opens but its WebView never receives
		// content.
		assertNull(shown(openInfo(activity)));
	}

	@Test
	public void closeSlidesOutDismissesAndFreesTheTimetableRotation() throws Exception {
		MainActivity activity = AppRule.startMain();
		activity.onScopeSelected("time_table");
		shadowOf(Looper.getMainLooper()).idle();
		InfoDialogFragment info = openInfo(activity);
		// While the overlay is open over the timetable, the activity is held in sensor portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

		info.getView().findViewById(R.id.custom_menu_item).performClick();
		// Two seconds of looper time cover the slide-out before the fragment is dismissed and
		// removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG));
		// After closing, the requested orientation is back to plain SENSOR, so the timetable may
		// rotate again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}
}
