/*
 * Forwards each Facebook session state change unchanged to the owning fragment's
 * onSessionStateChanged.
 */
package nl.galnolio.android.core.fragments.photos;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
    final BaseShareFragment fragment;

    SessionStatusCallback(BaseShareFragment f) {
        fragment= f;
    }
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        fragment.onSessionStateChanged(session, state, exception);
    }
}
