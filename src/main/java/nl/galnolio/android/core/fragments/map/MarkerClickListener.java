/*
 * Opens the place detail screen when a map marker is tapped. It saves the current camera position
 * on the map fragment first, then passes the marker's title as the place_id argument.
 */
package nl.galnolio.android.core.fragments.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.utils.KeyValue;

/**
 * @see com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
 */
class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final MapFragment fragment;

    /**
     * @param fragment {@link MapFragment}.
     */
    MarkerClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (fragment.getActivity() != null) {
            // Captured before the detail fragment replaces the map.
            fragment.pendingCameraPosition = fragment.googleMap.getCameraPosition();
            List<KeyValue> params = new ArrayList<>();
            params.add(new KeyValue("place_id", marker.getTitle()));
            ((MainActivity) fragment.getActivity()).
                    showFragmentWithArguments(((MainActivity) fragment.getActivity()).getMapDetailFragment(),
                            params, true);
        }
        // Returning true consumes the tap, so the map skips its default marker handling.
        return true;
    }
}
