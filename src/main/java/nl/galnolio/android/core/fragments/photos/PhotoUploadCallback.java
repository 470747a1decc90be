/*
 * Handles the reply to the photo file upload. On success the returned URL is passed to
 * ApiClient.addPhotostreamImage, and ImageUrlCallback handles that reply. On failure the dialog is
 * dismissed and the error is logged under the capture tag.
 */
package nl.galnolio.android.core.fragments.photos;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

class PhotoUploadCallback implements ApiCallback<String, VolleyError> {
    final PhotoUploadTask task;

    PhotoUploadCallback(PhotoUploadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(VolleyError err) {
        task.dialog.dismiss();
        FestivalApp.logVolleyError(CaptureFragment.TAG, err, "uploadPhoto");
    }

    @Override
    public void onSuccess(String url) {
        // The dialog stays open here; ImageUrlCallback dismisses it when the chain ends.
        ApiClient.addPhotostreamImage(new ImageUrlCallback(this), url);
    }
}
