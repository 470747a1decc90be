/*
 * Tests the festival info list and its detail fragment. openInfo switches scope, idles, and
 * returns the list view. openRow builds a row from the adapter, clicks it, and returns the
 * fragment now in the content container. The first test checks row order and that an entry's HTML
 * reaches the web view through the fragment's own wrapHtml. The second goes back, opens another
 * row, and checks that the same detail instance now shows the new row's content over the assets.
 */
package nl.galnolio.android.core.fragments.festifalInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;

@RunWith(RobolectricTestRunner.class)
public class FestivalInfoFragmentTest {

	private static ListView openInfo(MainActivity activity) {
		activity.onScopeSelected("festivalInfo");
		shadowOf(Looper.getMainLooper()).idle();
		// The list fragment's view exists only after the idle above runs the transaction that
		// attaches it.
		return (ListView) activity.getFestivalInfoFragment().getView().findViewById(R.id.list_view);
	}

	private static FestivalInfoDetailFragment openRow(MainActivity activity, ListView list, int position) {
		// getView with a null convertView inflates a fresh row that is not attached to the list.
		// The click therefore reaches only a listener set on the row view itself, not the
		// ListView's item click listener.
		list.getAdapter().getView(position, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (FestivalInfoDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void listsInfoByPositionAndOpensEntry() throws Exception {
		MainActivity activity = AppRule.startMain();
		ListView list = openInfo(activity);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tickets", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals("Getting there", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

		FestivalInfoDetailFragment detail = openRow(activity, list, 1);
		assertEquals("Getting there", activity.getTitleView().getText().toString());
		// Comparing against wrapHtml of the raw entry keeps this test free of the wrapper's
		// markup; the second test pins that markup literally.
		assertEquals(detail.wrapHtml("<p>Take the shuttle bus from the central station.</p>"),
				shadowOf((WebView) detail.getView().findViewById(R.id.info_content)).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * The detail keeps one instance: opened again for another row, it shows that row's HTML in
	 * the style sheet's wrapper over the assets, under its own title, with the layout's bar hidden.
	 */
	@Test
	public void detailShowsTheChosenEntryEachTime() throws Exception {
		MainActivity activity = AppRule.startMain();
		FestivalInfoDetailFragment first = openRow(activity, openInfo(activity), 1);
		// Back pops the detail; the idle lets the list fragment come back before its view is read
		// again below.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The list view is fetched anew instead of reusing the earlier one, because the fragment's
		// view can be rebuilt when it returns from the back stack.
		FestivalInfoDetailFragment detail = openRow(activity,
				(ListView) activity.getFestivalInfoFragment().getView().findViewById(R.id.list_view), 0);

		// Fragment equality is identity, so this proves the detail fragment object is reused
		// rather than created again for the second row.
		assertEquals(first, detail);
		assertEquals("Tickets", activity.getTitleView().getText().toString());
		ShadowWebView.LoadDataWithBaseURL loaded =
				shadowOf((WebView) detail.getView().findViewById(R.id.info_content)).getLastLoadDataWithBaseURL();
		// The base URL points at the app's assets, so the relative style sheet link in the wrapper
		// resolves there.
		assertEquals("file:///android_asset/", loaded.baseUrl);
		assertEquals("<HTML><HEAD><link rel=\"stylesheet\" type=\"text/css\" href=\"help_style.css\" /></HEAD><body>"
				+ "<p>Day tickets are sold at the gate.</p></body></HTML>", loaded.data);
		// The detail's layout carries its own action bar view, which must stay hidden under the
		// activity's title.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.action_bar).getVisibility());
	}
}
