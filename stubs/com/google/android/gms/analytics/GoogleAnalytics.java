/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: hands out
 * trackers that keep their hits; nothing goes over the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker for the given property id ("&tid").
     */
    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        return tracker;
    }

    /**
     * A tracker configured by an XML resource; the stand-in keeps only the resource id.
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        tracker.configResId = configResId;
        return tracker;
    }
}
