/*
 * Receives the Graph profile requested by BaseShareFragment.fetchUserProfile and, if its session
 * is still active, registers the user's Facebook id and access token with the app's API under the
 * provider code "fb".
 */
package nl.galnolio.android.core.fragments.photos;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import nl.galnolio.android.core.utils.network.ApiClient;

class ProfileRequestCallback implements Request.GraphUserCallback {
    final BaseShareFragment fragment;
    final Session session;

    ProfileRequestCallback(BaseShareFragment f, Session session) {
        fragment = f;
        this.session = session;
    }

    @Override
    public void onCompleted(GraphUser profile, Response response) {
        // Identity comparison drops replies for a session replaced after the request was sent; a
        // null profile, as from a failed request, is ignored without retry.
        if (session == Session.getActiveSession()) {
            if (profile != null) {
                String userId = profile.getId();
                String accessToken = session.getAccessToken();
                ProfileRegistrationCallback cb = new ProfileRegistrationCallback(this);
                ApiClient.registerSocialLogin(cb, accessToken, userId, "fb");
            }
        }
    }
}
