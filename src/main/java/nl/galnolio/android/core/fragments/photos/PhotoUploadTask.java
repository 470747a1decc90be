package nl.galnolio.android.core.fragments.photos;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.network.ApiClient;

/**
 * Task to upload an existing photo
 */
class PhotoUploadTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Holds the capture fragment through the click listener; the upload chain reads the fragment
     * from here.
     */
    final CaptureClickListener clickListener;
    final UploaderDialogFragment dialog;

    /**
     * Stays null if saving fails or memory runs out, and then no upload is started.
     */
    String filePath;

    PhotoUploadTask(final CaptureClickListener clickListener, final UploaderDialogFragment dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            if (clickListener.fragment.isGlSupported()) {
                final Bitmap glBitmap = clickListener.fragment.gpuImage.getBitmapWithFilterApplied();

                final Bitmap watermarkedGlBitmap = clickListener.fragment.applyWatermark(glBitmap);

                filePath = clickListener.fragment.saveThumbnail(watermarkedGlBitmap);

                glBitmap.recycle();
            }else{
                // A mutable ARGB_8888 copy goes to applyWatermark, so originalBitmap itself is not
                // passed in.
                Bitmap newOriginal = clickListener.fragment.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                final Bitmap watermarkedOriginal = clickListener.fragment.applyWatermark(newOriginal);

                filePath = clickListener.fragment.saveThumbnail(watermarkedOriginal);

                newOriginal.recycle();
            }

        } catch (OutOfMemoryError ex) {
            // On OutOfMemoryError the dialog is dismissed and filePath stays null, so
            // onPostExecute starts nothing.
            dialog.dismiss();
            System.gc();
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // While cloud storage reports an upload in progress, no request is sent and no callback
        // runs, so the dialog is dismissed here, as when nothing was saved.
        if (filePath != null && !FestivalApp.getCloudStorage().isUploading()) {
            // Upload chain: PhotoUploadCallback, then ImageUrlCallback.
            ApiClient.uploadPhoto(new File(filePath), new PhotoUploadCallback(this), dialog);
        } else {
            dialog.dismiss();
        }
    }

}
