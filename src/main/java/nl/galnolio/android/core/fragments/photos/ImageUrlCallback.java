/*
 * Handles the second step of a photo upload: the reply to registering the uploaded file with the
 * photo stream. On failure it only dismisses the upload dialog. On success it resets the capture
 * view when GL is not supported, recycles the fragment's original and thumbnail bitmaps and
 * dismisses the dialog. If the activity is still there, it then opens the upload fragment with the
 * new image URL and the saved file's name.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.network.ApiCallback;

class ImageUrlCallback implements ApiCallback<String, VolleyError> {
    final PhotoUploadCallback parent;

    ImageUrlCallback(PhotoUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(VolleyError err) {
        parent.task.dialog.dismiss();
    }

    @Override
    public void onSuccess(String imageUrl) {
        if (!parent.task.clickListener.fragment.isGlSupported()) {
            parent.task.clickListener.fragment.captureView.setImageResource(R.drawable.capture_drawable);
            parent.task.clickListener.fragment.watermarkView.setVisibility(View.GONE);
        }
        // After this the two bitmaps must not be drawn or read again; a new capture has to replace
        // them.
        parent.task.clickListener.fragment.originalBitmap.recycle();
        parent.task.clickListener.fragment.thumbnailBitmap.recycle();
        parent.task.dialog.dismiss();

        if (parent.task.clickListener.fragment.getActivity() != null) {
            final List<KeyValue> items = new ArrayList<KeyValue>();
            items.add(new KeyValue("image_url", imageUrl));
            // Only the file name is passed on, taken from the path PhotoUploadTask saved to;
            // /a/b/photo.jpg gives photo.jpg.
            items.add(new KeyValue("image_name", new File(parent.task.filePath).getName()));

            parent.task.clickListener.fragment.addFragmentWithItems(parent.task.clickListener.fragment.getUploadFragment(), items);
        }
    }
}
