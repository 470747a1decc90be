/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient: hands on to
 * Android's LocationManager. connect() reports onConnected (it never fails); getLastLocation()
 * answers the newest last known location over the enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        // Reported at once, inside connect(), with a null hint, so onConnected runs before
        // connect() returns; the library reports it later.
        callbacks.onConnected(null);
    }

    public void disconnect() {
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
