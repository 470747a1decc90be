/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker placed by the
 * stand-in GoogleMap, shown as a TextView (its snippet, or title, with its icon above) that the
 * map positions and that can be tapped.
 */
package com.google.android.gms.maps.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final TextView view;

    /**
     * Stand-in only: the map hands in the view that shows the marker.
     */
    public Marker(MarkerOptions options, TextView view) {
        this.position = options.position;
        this.title = options.title;
        this.view = view;
        // Snippet or title shows on the marker at once; Google Maps shows them only in the
        // marker's info window.
        view.setText(options.snippet != null ? options.snippet : options.title);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(view.getResources(), icon.bitmap), null, null);
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
