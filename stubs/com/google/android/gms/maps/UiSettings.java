/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: keeps the settings it is
 * given; the stand-in map draws no controls and takes no gestures.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean compassEnabled;
    boolean rotateGesturesEnabled;
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled;
    boolean tiltGesturesEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
