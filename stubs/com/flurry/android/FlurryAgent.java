/*
 * Stand-in for Flurry's FlurryAgent, an analytics service: nothing is sent. It counts the open sessions
 * and keeps the last logged events (name, then parameters if any).
 */
package com.flurry.android;

import android.content.Context;

import java.util.LinkedList;
import java.util.Map;

public final class FlurryAgent {
    private static final int MAX_EVENTS = 50;

    static int openSessions;
    static final LinkedList<String> lastEvents = new LinkedList<String>();

    private FlurryAgent() {
    }

    /**
     * The context and API key are ignored; only the count of open sessions changes.
     */
    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        openSessions--;
    }

    public static void logEvent(String eventId) {
        keep(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        keep(eventId + " " + parameters);
    }

    private static synchronized void keep(String event) {
        lastEvents.addLast(event);
        if (lastEvents.size() > MAX_EVENTS) {
            lastEvents.removeFirst();
        }
    }
}
