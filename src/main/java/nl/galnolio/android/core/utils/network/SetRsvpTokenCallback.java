/*
 * Handles the result of a token request made for a failed setMyRsvp. On success it stores the
 * token before repeating the request, so the retry reads the new token. On failure it logs the
 * original error held in the field and passes the new token error on to the owner's callback.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.SettingsStore;

/**
 * Retries setMyRsvp with the owner's callback, rsvp and content id once a new token arrives.
 */
class SetRsvpTokenCallback implements ApiCallback<AccessToken, VolleyError> {

	final SetRsvpErrorListener owner;
	final VolleyError error;

	SetRsvpTokenCallback(SetRsvpErrorListener owner, VolleyError error) {
		this.owner = owner;
		this.error = error;
	}

	public void onError(VolleyError error) {
		FestivalApp.logVolleyError(ApiClient.TAG, this.error, "setMyRsvp getAppToken");
		owner.callback.onFailure(error);
	}

	@Override
	public void onFailure(VolleyError error) {
		onError(error);
	}

	public void onTokenReceived(AccessToken token) {
		SettingsStore.saveToken(token);
		Log.d(ApiClient.TAG, "success token");
		ApiClient.setMyRsvp(owner.callback, owner.rsvp, owner.contentId);
	}

	@Override
	public void onSuccess(AccessToken token) {
		onTokenReceived(token);
	}
}
