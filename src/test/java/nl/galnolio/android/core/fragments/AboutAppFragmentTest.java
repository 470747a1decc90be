/*
 * Checks what AboutAppFragment loads into its WebView: the synced about text when SettingsStore
 * has one, otherwise the app name as a heading over a default text from resources. openAbout
 * switches MainActivity to the about scope and idles so the fragment is added. It then returns the
 * HTML from the last loadDataWithBaseURL call.
 */
package nl.galnolio.android.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AboutAppFragmentTest {

	private static String openAbout(MainActivity activity) {
		activity.onScopeSelected("about_app");
		shadowOf(Looper.getMainLooper()).idle();
		AboutAppFragment about = (AboutAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the HTML can
		// be read back without anything being rendered.
		return shadowOf((WebView) about.getView().findViewById(R.id.info_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutShowsTheSyncedTextUnderItsTitle() throws Exception {
		MainActivity activity = AppRule.startMain();
		String html = openAbout(activity);
		assertTrue(html.contains("<p>Festival Guide for the Local Festival, 3 and 4 July 2027.</p>"));
		// The page links the help_style.css stylesheet.
		assertTrue(html.contains("help_style.css"));
		assertEquals(activity.getString(R.string.about_app), activity.getTitleView().getText().toString());
		// The about screen hides the title bar's filter button.
		assertEquals(View.GONE, activity.getFilterButton().getVisibility());
	}

	@Test
	public void withoutASyncedTextAboutShowsTheAppsOwn() throws Exception {
		MainActivity activity = AppRule.startMain();
		// An empty string counts as having no synced text, so the fallback content is used.
		SettingsStore.setAbout("");
		String html = openAbout(activity);
		assertTrue(html.contains("<h1>" + activity.getString(R.string.app_name) + "</h1>"));
		assertTrue(html.contains(activity.getString(R.string.about_app_default_content)));
	}
}
