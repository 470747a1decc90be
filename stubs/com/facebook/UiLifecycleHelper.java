/*
 * Stand-in for the Facebook SDK 3 UiLifecycleHelper: while its screen is resumed, its status callback
 * hears of the active session's state changes. The stand-in sign-in and share dialogs send nothing back
 * through activity results, so those calls have nothing to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * The SDK restores or creates the active session here; this stub does nothing, so no session
     * outlives the activity.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session.addCallback(callback);
    }

    public void onPause() {
        Session.removeCallback(callback);
    }

    public void onDestroy() {
        Session.removeCallback(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
