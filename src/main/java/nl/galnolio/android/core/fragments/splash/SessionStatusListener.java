/*
 * Forwards each Facebook session status change to the fragment's onSessionStateChanged, the same
 * handler onResume uses for an already open or closed session.
 */
package nl.galnolio.android.core.fragments.splash;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusListener implements Session.StatusCallback {
	final PromoSplashFragment fragment;

	SessionStatusListener(final PromoSplashFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		fragment.onSessionStateChanged(session, state, exception);
	}
}
