/*
 * Decodes a captured JPEG off the UI thread and crops it to a rotated square at the watermark's
 * width. It then hands the result to the camera fragment on the UI thread. photoBusy, set by
 * onPictureTaken, is cleared when the task ends so that another capture can run.
 */
package nl.galnolio.android.core.fragments.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Photo processing task
 */
class PhotoProcessingTask extends AsyncTask{

    final PhotoCameraFragment fragment;
    final byte[] jpegData;
    Bitmap bitmap;

    PhotoProcessingTask(PhotoCameraFragment fragment, byte[] jpegData) {
        this.fragment = fragment;
        this.jpegData = jpegData;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            Log.d("PHOTO", "bitmap size(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(fragment.cameraId, info);

            // The angle depends only on the facing: 270 for front, 90 for back.
            int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;

            // Output width equals the watermark width. For example, a 1600x1200 JPEG with a 600 px
            // watermark is cropped from x 200 to 1200x1200, then scaled by 0.5 to 600x600.
            int watermarkWidth = fragment.getWatermarkWidth();
            // crop bm so it is square
            bitmap = fragment.cropToSquare(bitmap, watermarkWidth, rotation);
        } catch (OutOfMemoryError e) {
            // Frees what was decoded, so nothing is delivered, and clears photoBusy, so capture is
            // allowed again.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
            System.gc();
            fragment.photoBusy = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // With no activity, the fragment is detached and the bitmap is recycled instead of
        // delivered.
        if (fragment.getActivity() != null && bitmap != null) {
            fragment.deliverPhoto(bitmap);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        fragment.photoBusy = false;
    }
}
