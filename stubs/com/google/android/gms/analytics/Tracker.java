/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the values it is
 * set ("&cd" is the screen name) and, in sentHits, every hit it was asked to send, each merged
 * with those values; nothing goes over the network.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<String, String>();
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    int configResId;

    Tracker() {
    }

    void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
