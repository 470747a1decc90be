/*
 * Checks that a timetable row with no artist still opens the performance details fragment. The
 * test starts the main activity through AppRule and switches to the timetable scope. It drains the
 * main looper, finds rows by their title text with the recursive row helper, and clicks one. It
 * then reads the fields of the fragment that replaces the content container.
 */
package nl.galnolio.android.core.fragments.artists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;

@RunWith(RobolectricTestRunner.class)
public class PerformanceDetailsFragmentTest {

	/** The shown timetable row whose title reads text. */
	private static View row(View view, String text) {
		// Depth-first search in child order. On a match it returns the title's parent, so a click
		// goes to the whole row. isShown skips title views inside hidden parts of the tree. With
		// no match the result is null, so performClick on a missing row throws
		// NullPointerException.
		if (view.getId() == R.id.title && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void timetableRowWithoutArtistOpensThePerformance() throws Exception {
		MainActivity activity = AppRule.startMain();
		activity.onScopeSelected("time_table");
		// Idling the main looper runs the posted fragment transaction; without it the content
		// container would still hold the previous fragment.
		shadowOf(Looper.getMainLooper()).idle();
		View content = activity.findViewById(R.id.content);
		// the first day: the opening ceremony (no artist) and two artists' performances
		assertEquals(true, row(content, "The Lanterns") != null && row(content, "Low Tide") != null);

		// The artist-less row is found only by its title text, since it has no artist to look it
		// up by.
		row(content, "Opening ceremony").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the idle, the details fragment is the one in the content container, so
		// findFragmentById returns it directly.
		PerformanceDetailsFragment fragment = (PerformanceDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		View root = fragment.getView();
		assertEquals("Opening ceremony", fragment.nameView.getText().toString());
		assertEquals("<p>The mayor opens the festival.</p>",
				shadowOf((WebView) root.findViewById(R.id.performance_info)).getLastLoadDataWithBaseURL().data);
		assertEquals("Saturday, July 3", text(root, R.id.details_performance_date));
		assertEquals("Main Stage", text(root, R.id.details_performance_stage));
		// The expected start time is formatted with the JVM's default time zone, so the assertion
		// matches only while the fragment formats in that same zone.
		assertEquals(new SimpleDateFormat("HH.mm").format(1814623200000L), text(root, R.id.details_performance_start_time));
	}
}
