/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: draws no tiles. Each marker is
 * a TextView in the fragment's FrameLayout, placed by a Web Mercator projection of its position
 * around the camera's target; a tap on it runs the OnMarkerClickListener. Camera moves (animated
 * ones too, at once) are kept and answered by getCameraPosition().
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private static final float MAX_ZOOM = 21f;

    private final FrameLayout layout;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private OnMarkerClickListener onMarkerClickListener;
    boolean myLocationEnabled;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(FrameLayout layout) {
        this.layout = layout;
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(layout.getContext());
        final Marker marker = new Marker(options, view);
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    // The listener's answer is ignored; in the library false also lets the map
                    // centre on the marker and show its info window.
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        placeMarkers();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = update.position;
        } else {
            cameraPosition = fit(update.bounds, update.padding);
        }
        placeMarkers();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only kept: no location dot or button appears, unlike the library.
        myLocationEnabled = enabled;
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the padding. Before
     * the map has a size the zoom stays as it is.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        LatLng target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        int width = layout.getWidth() - 2 * padding;
        int height = layout.getHeight() - 2 * padding;
        // The library throws IllegalStateException for such a bounds move before layout; here the
        // camera only recentres.
        if (width <= 0 || height <= 0) {
            return new CameraPosition(target, cameraPosition.zoom);
        }
        double spanX = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        double spanY = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double scale = Math.min(width / spanX, height / spanY) / tileSize();
        float zoom = (float) Math.min(MAX_ZOOM, Math.max(0, Math.log(scale) / Math.log(2)));
        return new CameraPosition(target, zoom);
    }

    private void placeMarkers() {
        double scale = tileSize() * Math.pow(2, cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view.getTag() instanceof Marker) {
                LatLng position = ((Marker) view.getTag()).getPosition();
                double left = (x(position.longitude) - x(target.longitude)) * scale + layout.getWidth() / 2.0;
                double top = (y(position.latitude) - y(target.latitude)) * scale + layout.getHeight() / 2.0;
                // The marker's bottom centre stands on its point.
                view.setTranslationX((float) left - view.getWidth() / 2f);
                view.setTranslationY((float) top - view.getHeight());
            }
        }
    }

    private float tileSize() {
        return 256 * layout.getResources().getDisplayMetrics().density;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
