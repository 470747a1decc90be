/*
 * Closes the info dialog after its slide-out animation ends. For the "timeline" screen only, it
 * also returns the activity to sensor-driven orientation, releasing the lock set in
 * `onCreateView`.
 */
package nl.galnolio.android.core.fragments;

import android.content.pm.ActivityInfo;
import android.view.animation.Animation;

class InfoDismissListener extends InfoDialogFragment.AnimationListenerAdapter {
    final InfoDialogFragment infoFragment;

    InfoDismissListener(InfoDialogFragment infoFragment) {
        // the adapter is an inner class of the fragment
        infoFragment.super();
        this.infoFragment = infoFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        infoFragment.dismiss();

        if (infoFragment.screenId != null && infoFragment.screenId.equals("timeline")) {
            infoFragment.getActionBarActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
