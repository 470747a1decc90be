/*
 * Shows the server's attendee count in the totalCount view of an ArtistDetailsFragment. When the
 * request fails, the Volley error is logged and 0 is shown instead.
 */
package nl.galnolio.android.core.fragments.artists;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class ParticipantsCountCallback implements ApiCallback<JSONObject, VolleyError> {
    final ArtistDetailsFragment fragment;

    ParticipantsCountCallback(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(VolleyError result) {
        FestivalApp.logVolleyError(ArtistDetailsFragment.TAG, result, "initParticipantsCount");
        fragment.totalCount.setText(String.valueOf(0));
    }

    @Override
    public void onSuccess(final JSONObject result) {
        Log.d(ArtistDetailsFragment.TAG, result.toString());
        // optLong returns 0 when "attendees" is missing or not a number, so a response of {} shows
        // "0", the same as a failure.
        long totalCountFromServer = result.optLong("attendees");
        fragment.totalCount.setText(String.valueOf(totalCountFromServer));
    }
}
