/*
 * Autofocus callback that takes the picture once focusing ends, successful or not, sending the
 * JPEG to the owning fragment.
 */
package nl.galnolio.android.core.fragments.photos;

import android.hardware.Camera;

/**
 * Autofocus trigger
 */
class AutoFocusTrigger implements Camera.AutoFocusCallback{

    final PhotoCameraFragment owner;

    AutoFocusTrigger(PhotoCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        camera.takePicture(null, null, owner);
    }
}
