/*
 * Stand-in for the Facebook SDK 3 SessionState: a session is either open or closed.
 */
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
