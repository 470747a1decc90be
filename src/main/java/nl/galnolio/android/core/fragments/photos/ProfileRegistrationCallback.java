/*
 * Handles the app API's reply to the social login registration started by ProfileRequestCallback.
 * On success the Facebook-registered flag is stored and a non-null uuid in the reply is saved; on
 * failure the active session is closed and its token cleared, so the user has to log in again
 * before another registration.
 */
package nl.galnolio.android.core.fragments.photos;

import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.Session;

import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class ProfileRegistrationCallback implements ApiCallback<JSONObject, VolleyError> {
    final ProfileRequestCallback profileCallback;

    ProfileRegistrationCallback(ProfileRequestCallback profileCallback) {
        this.profileCallback = profileCallback;
    }

    public void logRegistrationError(VolleyError error) {
        Log.e(BaseShareFragment.TAG, "registerSocialProfile error");
        // failed to register - close the session
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    @Override
    public void onFailure(VolleyError error) {
        logRegistrationError(error);
    }

    public void onRegistrationSuccess(JSONObject data) {
        SettingsStore.setFacebookRegistered(true);
        // isNull is true for both a missing key and a JSON null, so neither overwrites the stored
        // uuid.
        if (!data.isNull("uuid")) {
            SettingsStore.setUuid(data.optString("uuid"));
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        onRegistrationSuccess(data);
    }
}
