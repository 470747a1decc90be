/*
 * Stand-in for the Facebook SDK 3 Request: the me-request answers the session's own user, or null when the
 * session is not open. Nothing goes over the network; the answer comes on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns void here; the SDK's executeAsync returns a RequestAsyncTask and fetches the user
     * over the network.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The user is read from the stub Session's own user field; the SDK parses it from
                // the Graph API answer.
                final GraphUser user = session != null && session.isOpened() ? session.user : null;
                // The Response carries no error or graph object, unlike the SDK's, which reports
                // the failure when the session is closed.
                callback.onCompleted(user, new Response());
            }
        });
    }
}
