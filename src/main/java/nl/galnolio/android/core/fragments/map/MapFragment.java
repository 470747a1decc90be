/*
 * Shows places on a Google map as markers, limited to the types checked in the map's filter
 * dialog. The inflated view is kept in a static field across instances, so onCreateView detaches
 * the previous one before inflating again. onActivityCreated gets the map from the nested
 * SupportMapFragment and, on the first global layout, loads places and redraws the markers. The
 * filter button opens FilterDialogFragment, and its dismissal repeats that load and redraw.
 * getClauses turns checked filter rows into QueryClause objects cached in filters; loadPlaces
 * converts them into an ORMLite query on place_type.
 */
package nl.galnolio.android.core.fragments.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Place;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.QueryClause;
import nl.galnolio.android.core.utils.SettingsStore;

public class MapFragment extends BaseFilterFragment {

    /**
     * Static, so it is shared by every MapFragment instance and outlives any one of them.
     */
    private static View mapView;
    /**
     * Null until setUpMap runs, and stays null if getMap returns null; updateMarkers, addMarker
     * and the location action all check for that.
     */
    GoogleMap googleMap;

    private MainActivity activity;
    private Location lastLocation;
    /**
     * Cached clauses; null means they have to be read from the database again.
     */
    private ArrayList<QueryClause> filters;

    final String logTag = MapFragment.class.getSimpleName();

    /**
     * The result of the latest loadPlaces; when a query throws, loadPlaces returns this earlier
     * list unchanged.
     */
    private List<Place> places = new ArrayList<Place>();

    /**
     * Lets updateMarkers remove every old marker before a redraw, and lets a cached icon be set on
     * a place's marker after it is added.
     */
    Map<Place, Marker> markers = new HashMap<Place, Marker>();

    /**
     * When non-null at redraw time, the camera animates to this position once instead of fitting
     * all markers, and the field is cleared.
     */
    CameraPosition pendingCameraPosition;

    private void updateMarkers(List<Place> places) {
        if (googleMap == null || getActivity() == null) {
            return;
        }

        // Every old marker is removed from the map before the new set is drawn, so markers never
        // pile up across reloads.
        for (Place place : markers.keySet()) {
            Marker marker = markers.get(place);
            marker.remove();
        }
        markers.clear();

        if (places.size() == 0) {
            // With no places, the camera moves to the initial latitude, longitude and zoom from
            // SettingsStore.
            LatLng latLng =
                new LatLng(SettingsStore.getMapInitialLat(), SettingsStore.getMapInitialLong());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                SettingsStore.getMapInitialZoom()));
        } else {
            for (Place place : places) {
                addMarker(place);
            }

            if (pendingCameraPosition != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pendingCameraPosition));
                pendingCameraPosition = null;
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers.values()) {
                    builder.include(marker.getPosition());
                }
                // Fits every marker inside the view with 80 px of padding; this bounds update
                // needs a map that has been laid out, which is why the first redraw waits for a
                // global layout.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 80);

                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    private void addMarker(final Place place) {

        if (googleMap != null) {

            String iconUrl = place.getIconUrl();
            LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View markerItemLayout = inflater.inflate(R.layout.map_marker_layout, null);
            final ImageView markerImage = (ImageView) markerItemLayout.findViewById(R.id.marker_image);

            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            // The marker title carries the place id and the snippet its name.
            MarkerOptions markerOptions =
                new MarkerOptions().position(latLng).title(place.getId()).snippet(place.getName());

            markers.put(place, googleMap.addMarker(markerOptions));
            final MarkerIconListener listener =
                new MarkerIconListener(this, markerImage, markerItemLayout, place, iconUrl);

            // The map holds a single marker click listener, so each call replaces the previous one
            // with an equivalent MarkerClickListener.
            googleMap.setOnMarkerClickListener(new MarkerClickListener(MapFragment.this));

            // An empty icon URL leaves the default marker; a bitmap cached by the activity is used
            // at once, otherwise the image loader fetches it and MarkerIconListener receives the
            // result.
            if (!TextUtils.isEmpty(iconUrl)) {
                Bitmap cachedBitmap = ((MainActivity) getActivity()).getCachedBitmap(iconUrl);

                if (cachedBitmap == null) {
                    FestivalApp.getImageLoader().get(iconUrl, listener);
                } else {
                    markers.get(place).setIcon(BitmapDescriptorFactory.fromBitmap(cachedBitmap));
                }
            }

        }

    }

    private void setUpMap() {
        // getMap can return null when the map is not yet available, leaving googleMap unset.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        if (googleMap != null) {
            // The my-location layer is on, but its button, zoom controls, rotation and tilt are
            // switched off; only the compass control is enabled.
            googleMap.setMyLocationEnabled(true);

            UiSettings uiSettings = googleMap.getUiSettings();

            uiSettings.setCompassEnabled(true);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);

        }
    }

    private void showNoLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Can not find last location.");
        builder.create().show();
    }

    /**
     * Method to get Bitmap screenshot from View object.
     */
    public Bitmap viewToBitmap(View v) {

        // Measures and lays the view out at the full display size; the raw pixel counts carry no
        // MeasureSpec mode bits, so measure treats them as unspecified, and the bitmap takes the
        // view's measured size.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));
        v.measure(dm.widthPixels, dm.heightPixels);
        v.layout(0, 0, dm.widthPixels, dm.heightPixels);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    @Override
    public String getScreenName() {
        return "map";
    }

    @Override
    public List<QueryClause> getClauses(boolean... reload) {
        // Passing true drops the cache, so the clauses are read again; with no argument the cached
        // list is returned.
        if (reload.length == 1 && reload[0] && filters != null) {
            filters.clear();
            filters = null;
        }
        if (filters == null) {
            filters = new ArrayList<QueryClause>();
            // Only rows for the "map" screen with checked set to 1 become clauses.
            String whereStatement =
                " WHERE `filters_allowed`.`screen_id` = \"" + this.getScreenName()
                    + "\" and `filters_allowed`.`checked` = 1";
            Cursor filtersCursor =
                FestivalApp
                    .getDbHelper()
                    .getReadableDatabase()
                    .rawQuery(
                        "SELECT `filters_allowed`.* , `filters`.subtype, `filters`.subtype_id as subtype_id, `filters`.name as filter_name FROM `filters_allowed` LEFT OUTER JOIN `filters` ON `filters_allowed`.`filter_id` = `filters`.`_id`"
                            + whereStatement + " ORDER by `filters`.subtype ASC, `filters_allowed`.`_id` ASC",
                        new String[0]);

            for (int i = 0; i < filtersCursor.getCount(); i++) {
                filtersCursor.moveToPosition(i);
                // Each checked filter yields one WHERE clause on place_type, taken from the
                // filter's subtype.
                filters.add(new QueryClause(QueryClause.ClauseType.WHERE, "place_type",
                    filtersCursor.getString(filtersCursor.getColumnIndex("subtype"))));
            }
            filtersCursor.close();
        }

        return filters;
    }

    @Override
    public String getScreenId() {
        return "map";
    }

    public List<Place> loadPlaces() {
        try {
            Dao<Place, String> placeDao = FestivalApp.getDbHelper().getPlaceDao();
            // Always reloads the clauses, so changes made in the filter dialog show on the next
            // call.
            List<QueryClause> filters = getClauses(true);
            if (filters != null && filters.size() > 0) {
                // The first clause starts the condition; each further type is added with OR, and
                // is_shown_on_map = true is added with AND at the end.
                Where<Place, String> where = placeDao.queryBuilder().where();
                where.eq("place_type", filters.get(0).getSecondValue());
                for (int i = 1; i < filters.size(); i++) {
                    where.or().eq("place_type", filters.get(i).getSecondValue());
                }
                where.and().eq("is_shown_on_map", true);

                places = where.query();
            } else {
                // With no checked filter, every place marked for the map is returned.
                places = placeDao.queryForEq("is_shown_on_map", true);
            }
        } catch (SQLException e) {
            // A failed query is only printed, and the previous places are returned.
            e.printStackTrace();
        }
        return places;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The nested map fragment exists only after onCreateView inflated the layout, so the map
        // is fetched here.
        setUpMap();

        final ViewGroup group = (ViewGroup) mapView.findViewById(R.id.map_layout);
        // Waits for the first layout so the bounds camera update in updateMarkers has a measured
        // map.
        group.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    updateMarkers(loadPlaces());
                    try {
                        // removeOnGlobalLayoutListener exists only from API level 16; on older
                        // platforms the NoSuchMethodError leads to the deprecated
                        // removeGlobalOnLayoutListener, so the load runs only on the first layout.
                        group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (NoSuchMethodError error) {
                        group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });

        // Kept for onOptionsItemSelected, which reads the last location from it.
        activity = (MainActivity) getActivity();
        activity.setActionBarTitle(getString(R.string.map_fragment_title));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The location action is shown, while search and done are hidden.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(true);
        menu.findItem(R.id.action_done).setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout
        if (mapView != null) {
            // A static view still attached to a former container is removed from it first, because
            // a view can have only one parent.
            ViewGroup parent = (ViewGroup) mapView.getParent();
            if (parent != null) {
                parent.removeView(mapView);
            }
        }
        try {
            // If inflation fails, the message is logged and mapView keeps the previous view,
            // already detached, which is then returned.
            mapView = inflater.inflate(R.layout.maps_fragment, container, false);

        } catch (InflateException e) {
            Log.e(logTag, e.getMessage());
        }
        setButtonVisibility(true, false);
        setHasOptionsMenu(true);
        ImageButton filterButton = getMainActivity().getFilterButton();
        // The shared filter button is shown here, and its click opens the filter dialog with the
        // current title text.
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FilterDialogFragment.newInstance(getScreenName(), getMainActivity().getTitleView().getText().toString(),
                    new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Each dismissal of the dialog reloads places with fresh clauses and
                            // redraws all markers.
                            updateMarkers(loadPlaces());
                        }
                    }).show(
                    getMainActivity().getSupportFragmentManager(),
                    nl.galnolio.android.core.fragments.FilterDialogFragment.TAG);

            }
        });

        return mapView;
    }

    /**
     * The nested map stays in the child fragment manager without its view, so it is removed here
     * and the next onCreateView inflates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Committed at once, even after state is saved, so the map fragment is gone before the
        // next inflation adds one under the same id.
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.map))
            .commitNowAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_location) {

            // Uses the activity cached in onActivityCreated.
            lastLocation = activity.getLastLocation();
            if (lastLocation != null) {
                // Centres on the last known location at zoom 15.5, once the map is there.
                if (googleMap != null) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15.5f));
            } else {
                showNoLocationDialog();
            }

            // The event counts as handled even when no location is found and only the dialog is
            // shown.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
