/*
 * Records the outcome of the setMyRsvp request in the fragment's rsvpRequestSucceeded flag. On
 * success it also reloads the recommended artists for the current rsvpStatus and artist id, and
 * reloads the attendee count. It reaches the fragment through the RsvpSelectionListener that
 * created it.
 */
package nl.galnolio.android.core.fragments.artists;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class RsvpRequestCallback implements ApiCallback<JSONObject, VolleyError> {
    final RsvpSelectionListener listener;

    RsvpRequestCallback(RsvpSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(VolleyError result) {
        // On failure the recommended artists and count are left as they were.
        listener.fragment.rsvpRequestSucceeded = false;
    }

    @Override
    public void onSuccess(JSONObject result) {
        listener.fragment.rsvpRequestSucceeded = true;
        // The recommended artists and attendee count are refreshed only after the server accepted
        // the RSVP.
        listener.fragment.loadRecommendedArtists(listener.fragment.rsvpStatus, listener.fragment.artist.getId());
        listener.fragment.loadAttendeeCount();
    }
}
