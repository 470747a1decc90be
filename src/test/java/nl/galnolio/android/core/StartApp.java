/*
 * Walks the app from the launcher into MainActivity under Robolectric and prints the visible text
 * of each screen, including any dialog that is showing. print goes depth-first through a view
 * tree, skipping hidden subtrees and empty texts; printScreen adds a header line. start waits
 * until the launcher either shows the promo fragment or finishes, and presses Next only when the
 * promo is showing. It then builds MainActivity from whatever intent the launcher started.
 */
package nl.galnolio.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.galnolio.android.core.fragments.splash.PromoSplashFragment;

/**
 * The README's start command (not a test: `mvn test` leaves it out). The host starts the stand-in
 * server and the app (TestFestivalApp), then the launcher through its lifecycle; the promo screen's
 * Next is pressed if it shows, and the texts of the visible views of each screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static void print(View view) {
		// isShown is false when any ancestor is hidden, so returning here skips the whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Buttons are TextViews as well, so their labels are printed too.
		if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void printScreen(String name, android.app.Activity activity) {
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
		// Only the latest dialog is printed, and only while it is still showing; any earlier
		// dialogs are ignored.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	@Test
	public void start() throws Exception {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		printScreen("splash (StartActivity)", start);
		// Checking for finishing covers a failed first sync, where the launcher goes straight to
		// MainActivity without showing the promo.
		AppRule.waitFor(() -> start.isFinishing()
				|| start.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PromoSplashFragment);
		Fragment promo = start.getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (promo instanceof PromoSplashFragment) {
			printScreen("promo screen (StartActivity)", start);
			promo.getView().findViewById(R.id.next_menu_item).performClick();
		}
		// Both paths leave a started intent: the one from Next, or the one from a failed sync.
		Intent next = shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// An always-true condition makes waitFor run the main looper once, so posted work settles
		// before anything is printed.
		AppRule.waitFor(() -> true);
		printScreen("main screen (MainActivity)", main);
	}
}
