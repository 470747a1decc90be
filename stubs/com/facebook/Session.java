/*
 * Stand-in for the Facebook SDK 3 Session, a sign-in service. Nothing signs in over the network: no
 * session is open until a caller opens one with openActiveSession(accessToken, userId, userName), and
 * until then the active session is a closed one. State changes of the active session reach the status
 * callbacks of the resumed UiLifecycleHelpers.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;
    private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CLOSED;
    private String accessToken;
    /**
     * The signed-in user, read by Request's me-request.
     */
    GraphUser user;

    private Session() {
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        // Unlike the SDK, which answers null while no session has been set, this never answers
        // null.
        if (activeSession == null) {
            activeSession = new Session();
        }
        return activeSession;
    }

    /**
     * Makes an open session for the given user and access token the active one.
     */
    public static Session openActiveSession(String accessToken, final String userId, final String userName) {
        final Session session = new Session();
        session.accessToken = accessToken;
        session.user = new GraphUser() {
            @Override
            public String getId() {
                return userId;
            }

            @Override
            public String getName() {
                return userName;
            }
        };
        session.state = SessionState.OPENED;
        activeSession = session;
        session.notifyCallbacks();
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        user = null;
        notifyCallbacks();
    }

    static void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    static void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyCallbacks() {
        if (this == activeSession) {
            for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                callback.call(this, state, null);
            }
        }
    }
}
