/*
 * Exercises the map fragment: its markers, the filter dialog, the my-location action, and the
 * place fragment a marker opens. markers reads the child map fragment's view, whose children are
 * one TextView per marker. names sorts their texts so the assertions do not depend on marker
 * order. filter drives the dialog by clicking rows by name and then the done item. Looper time is
 * advanced with idleFor so that delayed tasks after opening the map or closing the dialog also
 * run. Filter checks persist between dialog openings, and the tests rely on that.
 */
package nl.galnolio.android.core.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.db.models.Place;
import nl.galnolio.android.core.utils.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	private static MapFragment openMap(MainActivity activity) {
		activity.onScopeSelected("map");
		// idleFor advances the looper's clock by one second, so tasks posted with a delay up to
		// that span run too, not only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity.getMapFragment();
	}

	/** The marker views the map stand-in shows, by their text (the place name). */
	private static List<TextView> markers(MapFragment map) {
		// Every child of the map view is cast to TextView; any other kind of child would make this
		// throw ClassCastException.
		ViewGroup layout = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();
		List<TextView> views = new ArrayList<TextView>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			views.add((TextView) layout.getChildAt(i));
		}
		return views;
	}

	private static List<String> names(MapFragment map) {
		List<String> names = new ArrayList<String>();
		for (TextView view : markers(map)) {
			names.add(view.getText().toString());
		}
		// Sorting makes the list independent of the order in which markers were added.
		Collections.sort(names);
		return names;
	}

	/** Opens the map's filter dialog, taps the named rows, and presses done. */
	private static void filter(MainActivity activity, String... rows) {
		activity.getFilterButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tag comes from the FilterDialogFragment in the fragments package, while the cast
		// names the class of the same simple name in this package.
		FilterDialogFragment dialog = (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				nl.galnolio.android.core.fragments.FilterDialogFragment.TAG);
		ListView list = (ListView) dialog.getView().findViewById(R.id.list_view);
		for (String row : rows) {
			// Every adapter row whose name matches is clicked, so a name listed twice would get
			// two clicks.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (((TextView) item.findViewById(R.id.filter_name)).getText().toString().equals(row)) {
					item.performClick();
				}
			}
		}
		// custom_menu_item acts as the dialog's done button; the filter is applied only after it
		// is pressed.
		dialog.getView().findViewById(R.id.custom_menu_item).performClick();
		// Two seconds of looper time let the markers be rebuilt before names reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void showsPlacesFiltersByTypeFindsMeAndOpensPlace() throws Exception {
		MainActivity activity = AppRule.startMain();
		MapFragment map = openMap(activity);
		assertEquals("[First aid, Food court North, Pizza corner]", names(map).toString());

		filter(activity, "First aid");
		// Checking only First aid leaves a single marker, so index 0 below is that place.
		assertEquals("[First aid]", names(map).toString());

		// My location: the map centres on the last known location.
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.1);
		location.setLongitude(5.2);
		location.setTime(1000L);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The shadow location manager now returns this fix from getLastKnownLocation for the
		// enabled GPS provider.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(activity).clickMenuItem(R.id.action_location);
		// The camera is read straight after the menu click with no idle, so the move must happen
		// synchronously inside the click.
		CameraPosition camera = map.googleMap.getCameraPosition();
		assertEquals(52.1, camera.target.latitude, 1e-9);
		assertEquals(5.2, camera.target.longitude, 1e-9);
		// A delta of 0 requires the zoom to be exactly 15.5.
		assertEquals(15.5f, camera.zoom, 0f);

		// A marker opens its place.
		markers(map).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlaceFragment place = (PlaceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("First aid", ((TextView) place.getView().findViewById(R.id.place_header)).getText().toString());
		assertTrue(shadowOf((WebView) place.getView().findViewById(R.id.place_info)).getLastLoadDataWithBaseURL().data
				.contains("<p>Open during all festival hours.</p>"));
	}

	/**
	 * The dialog offers the map page's filters whose subtype is a place type of some place, and no
	 * filter with a subtype id (a stage); the checked types are OR-ed, and a place hidden from the
	 * map stays off under any filter.
	 */
	@Test
	public void filtersByPlaceTypesOfShownPlaces() throws Exception {
		MainActivity activity = AppRule.startMain();
		// Adds a map-page filter row for f2; the assertions below show the dialog does not offer
		// it.
		FestivalApp.getDbHelper().getFilterAllowedDao().create(new FilterAllowed("pg3f2", "pg3", "map", "f2", 2));
		// A first-aid place that is not shown on the map: the marker names just below still list
		// only the three seeded places.
		FestivalApp.getDbHelper().getPlaceDao().create(new Place("pl9", "first_aid", 5.12, 52.09, "Hidden post",
				"", 9, "", "", false));
		MapFragment map = openMap(activity);
		assertEquals("[First aid, Food court North, Pizza corner]", names(map).toString());

		activity.getFilterButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FilterDialogFragment dialog = (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				nl.galnolio.android.core.fragments.FilterDialogFragment.TAG);
		// Two filters are offered, f6 then f7, in that order.
		assertEquals(2, dialog.filters.size());
		assertEquals("f6", dialog.filters.get(0).getFilterId());
		assertEquals("f7", dialog.filters.get(1).getFilterId());
		// Dismissed and idled so the next lookup by tag finds the dialog opened by the next click,
		// not this one.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		filter(activity, "Food & drinks", "First aid");
		// Checked types are OR-ed: food or first aid gives all three markers, and the hidden post
		// still stays off.
		assertEquals("[First aid, Food court North, Pizza corner]", names(map).toString());
		// Checks persist, so this tap unchecks First aid and leaves only Food & drinks, which
		// gives the two food courts.
		filter(activity, "First aid");
		assertEquals("[Food court North, Pizza corner]", names(map).toString());

		// With the only first-aid place gone, the dialog no longer offers that type.
		FestivalApp.getDbHelper().getPlaceDao().deleteById("pl3");
		FestivalApp.getDbHelper().getPlaceDao().deleteById("pl9");
		activity.getFilterButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				nl.galnolio.android.core.fragments.FilterDialogFragment.TAG);
		assertEquals(1, dialog.filters.size());
		assertEquals("f6", dialog.filters.get(0).getFilterId());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		// With no places at all, as before the first sync, it offers none.
		FestivalApp.getDbHelper().getPlaceDao().deleteBuilder().delete();
		activity.getFilterButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				nl.galnolio.android.core.fragments.FilterDialogFragment.TAG);
		assertEquals(0, dialog.filters.size());
	}

	/** Made anew with a place open over the map, as after a rotation, the app keeps the place on top. */
	@Test
	public void aRestoreWithAPlaceOpenKeepsThePlace() throws Exception {
		// The activity is built by hand rather than through startMain, so the controller is at
		// hand for recreate. Seeding and clearing the initial-opening flag come first.
		AppRule.syncSeed();
		SettingsStore.setInitialOpening(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		markers(openMap(controller.get())).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys the activity and builds a new one from its saved state, and the
		// fragment manager restores its back stack into it.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// controller.get() now returns the new activity instance, not the one the marker was
		// clicked in.
		assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlaceFragment);
	}

	/** Without a last known location, my location shows the alert and leaves the camera where it was. */
	@Test
	public void myLocationWithoutFixShowsAlert() throws Exception {
		MainActivity activity = AppRule.startMain();
		MapFragment map = openMap(activity);
		// The position is captured before the click so it can be compared by identity afterwards.
		CameraPosition before = map.googleMap.getCameraPosition();
		shadowOf(activity).clickMenuItem(R.id.action_location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Can not find last location.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Reference equality is asserted: the test requires the very object from before the click,
		// meaning the camera was left untouched.
		assertTrue(before == map.googleMap.getCameraPosition());
	}

	/** The place's info goes into the web view wrapped with the help style sheet, read from the assets. */
	@Test
	public void placeInfoLoadsWrappedHtmlOverAssets() throws Exception {
		MainActivity activity = AppRule.startMain();
		MapFragment map = openMap(activity);
		// Markers are matched by text because their order is not fixed.
		for (TextView marker : markers(map)) {
			if (marker.getText().toString().equals("Pizza corner")) {
				marker.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		PlaceFragment place = (PlaceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded =
				shadowOf(place.placeInfo).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", loaded.baseUrl);
		// The loaded data must be exactly the fragment's wrapHtml of the place's raw info.
		assertEquals(place.wrapHtml("<p>Wood-fired pizza.</p>"), loaded.data);
		assertTrue(loaded.data.contains("href=\"help_style.css\""));
		// Opening the asset throws IOException if the file is absent, so this proves the style
		// sheet linked from the wrapper exists.
		activity.getAssets().open("help_style.css").close();
		assertTrue(((com.android.volley.toolbox.NetworkImageView) place.getView().findViewById(R.id.place_icon))
				.getImageURL().endsWith("/festival-photos/seed/icon.png"));

		// Back returns to the map with its markers.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// All three seeded places are back, since no filter was applied in this test.
		assertEquals(3, markers(activity.getMapFragment()).size());
	}
}
