/*
 * Receives the Volley result for the notify dialog's artist photo. It masks a returned bitmap with
 * the fragment's `maskBitmap` and shows it in `notifyImage`. A response with no bitmap, which
 * happens on the immediate callback for an uncached image, is only logged, and so are load errors.
 */
package nl.galnolio.android.core.fragments;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import nl.galnolio.android.core.utils.ImageUtils;

class NotifyImageListener implements ImageLoader.ImageListener {
    final NotifyDialogFragment notifyFragment;

    NotifyImageListener(NotifyDialogFragment notifyFragment) {
        this.notifyFragment = notifyFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(NotifyDialogFragment.TAG, error.toString());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Only responses that carry a bitmap change the image, so the immediate callback for an
        // uncached URL leaves the view untouched.
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            bitmap = ImageUtils.applyMask(bitmap, notifyFragment.maskBitmap);
            notifyFragment.notifyImage.setImageBitmap(bitmap);
        } else {
            Log.d(NotifyDialogFragment.TAG, "response.getBitmap == null ");
        }
    }
}
