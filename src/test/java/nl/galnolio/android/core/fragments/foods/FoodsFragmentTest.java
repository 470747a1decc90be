/*
 * Checks that the food scope lists only food-court places and that a row opens a FoodFragment
 * showing that place. One place is created through the DAO before the scope opens, so the list
 * built then includes it alongside the seeded ones. The rows are read by position from freshly
 * inflated adapter views, and a clicked row's fragment is read back from the content container.
 */
package nl.galnolio.android.core.fragments.foods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Place;

@RunWith(RobolectricTestRunner.class)
public class FoodsFragmentTest {

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** The list holds the food courts only, by position; a row opens its place. */
	@Test
	public void listsFoodPlacesByPositionAndOpensOne() throws Exception {
		MainActivity activity = AppRule.startMain();
		// Created before onScopeSelected so that the list built when the fragment opens can
		// include it.
		FestivalApp.getDbHelper().getPlaceDao().create(new Place("pl0", "food_court", 5.12, 52.09, "Coffee bar",
				"<p>Coffee.</p>", 0, "", "", false));
		activity.onScopeSelected("foodDrinks");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()
				.findViewById(R.id.list_view);

		// Of the seeded places (First aid, Food court North, Pizza corner), the first-aid one is
		// left out; with the new food court that gives 2 + 1 = 3 rows.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Coffee bar", title(list, 0));
		assertEquals("Food court North", title(list, 1));
		assertEquals("Pizza corner", title(list, 2));

		// The click reaches the listener set on the freshly inflated row view for position 2.
		list.getAdapter().getView(2, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FoodFragment food = (FoodFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// The title bar keeps the section's string rather than the place name; the name goes to
		// place_header instead.
		assertEquals(activity.getString(R.string.food_drinks), activity.getTitleView().getText().toString());
		assertEquals("Pizza corner", ((TextView) food.getView().findViewById(R.id.place_header)).getText().toString());
		assertEquals(food.wrapHtml("<p>Wood-fired pizza.</p>"),
				shadowOf((WebView) food.getView().findViewById(R.id.place_info)).getLastLoadDataWithBaseURL().data);
	}
}
