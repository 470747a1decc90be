/*
 * Checks the navigation bar in MainActivity: which scopes get a tab, how taps switch the content
 * fragment, and how the more dialog works. tap sends a down and up pair to the centre of a view,
 * then idles so the fragment change commits. tab and scopes read the NavigationBarItem children of
 * the bar's tabContainer or of the dialog's contextMenu. Screen width decides how many tabs fit:
 * the default width ends in a more tab, while 640 dp shows all nine.
 */
package nl.galnolio.android.core.components.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.AboutAppFragment;
import nl.galnolio.android.core.fragments.artists.ArtistsFragment;
import nl.galnolio.android.core.fragments.timetable.TimetablePagerFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarFragmentTest {

	/** A finger's tap: down and up in the middle of the view. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		// Dispatching touch events goes through the item's own touch handling, which performClick
		// would skip.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The idle commits the fragment transaction the tap queued, before the caller checks the
		// content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NavigationBarItem tab(ViewGroup container, String scope) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof NavigationBarItem && scope.equals(((NavigationBarItem) child).getScope())) {
				return (NavigationBarItem) child;
			}
		}
		// An unknown scope fails the test here rather than returning null.
		throw new AssertionError("no tab " + scope);
	}

	/** The scopes of the tabs in the bar or the dialog's menu, in order (dividers left out). */
	private static List<String> scopes(ViewGroup container) {
		List<String> scopes = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof NavigationBarItem) {
				scopes.add(((NavigationBarItem) container.getChildAt(i)).getScope());
			}
		}
		return scopes;
	}

	private static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void tabsAndTheMoreDialogSwitchTheScreenAndBackLeaves() throws Exception {
		MainActivity activity = AppRule.startMain();
		NavigationBarFragment bar = activity.getNavigationBarFragment();
		// 320 dp fit five 64 dp tabs: four of the flagged ones, then "more" for the rest.
		assertEquals(Arrays.asList("time_table", "artists_list", "map", "photos", "more"), scopes(bar.tabContainer));
		assertTrue(content(activity) instanceof ArtistsFragment);

		tap(tab(bar.tabContainer, "time_table"));
		assertEquals("time_table", bar.getSelectedScope());
		assertTrue(content(activity) instanceof TimetablePagerFragment);

		// The more tab opens NavigationMoreDialog as a child fragment of the bar, which is found
		// by its tag.
		tap(tab(bar.tabContainer, "more"));
		NavigationMoreDialog dialog = (NavigationMoreDialog) bar.getChildFragmentManager()
				.findFragmentByTag(NavigationMoreDialog.TAG);
		// The dialog lists the five scopes that did not fit, in the same order they have on a wide
		// screen.
		assertEquals(Arrays.asList("news", "festivalInfo", "foodDrinks", "appSettings", "about_app"),
				scopes(dialog.contextMenu));

		tap(tab(dialog.contextMenu, "about_app"));
		assertTrue(content(activity) instanceof AboutAppFragment);
		assertEquals("about_app", bar.getSelectedScope());
		// The bar's selected scope becomes the picked item's, even though that item has no tab,
		// and the dialog is gone.
		assertNull(bar.getChildFragmentManager().findFragmentByTag(NavigationMoreDialog.TAG));

		// Back finishes the activity rather than returning to the timetable, so switching screens
		// adds nothing to the back stack.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w640dp")
	public void everyTabFitsOnAWideScreenWithoutMore() throws Exception {
		// The w640dp qualifier widens the screen enough for all nine tabs.
		NavigationBarFragment bar = AppRule.startMain().getNavigationBarFragment();
		assertEquals(Arrays.asList("time_table", "artists_list", "map", "photos", "news", "festivalInfo",
				"foodDrinks", "appSettings", "about_app"), scopes(bar.tabContainer));
		// With no hidden tabs there is nothing for a more dialog to show, and the bar has no more
		// tab.
		assertTrue(bar.hiddenTabs.isEmpty());
	}

	@Test
	public void tappingTheSelectedTabAgainKeepsTheScreen() throws Exception {
		MainActivity activity = AppRule.startMain();
		Fragment artists = content(activity);
		tap(tab(activity.getNavigationBarFragment().tabContainer, "artists_list"));
		// An identity comparison: the same fragment instance stays, so no transaction replaced it.
		assertTrue(content(activity) == artists);
		assertFalse(activity.isFinishing());
	}
}
