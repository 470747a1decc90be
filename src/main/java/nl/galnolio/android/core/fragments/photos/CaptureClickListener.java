package nl.galnolio.android.core.fragments.photos;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;

/**
 * Click listener
 */
class CaptureClickListener implements View.OnClickListener{

    final CaptureFragment fragment;

    CaptureClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.retake_button) {

            // Without GL, the capture view is first switched to the placeholder, so it stops
            // showing the bitmap recycled below.
            if (!fragment.isGlSupported()) {
                fragment.captureView.setImageResource(R.drawable.capture_drawable);
                fragment.watermarkView.setVisibility(View.GONE);
            }
            // Both bitmaps are recycled before going back to the camera and must not be drawn
            // afterwards.
            fragment.originalBitmap.recycle();
            fragment.thumbnailBitmap.recycle();
            fragment.addFragment(fragment.getPhotoCameraFragment());

        } else if (view.getId() == R.id.upload_button) {

            UploaderDialogFragment dialog =
                    UploaderDialogFragment.newInstance(new UploadDialogListener(this));
            // A new upload is not aborted. UploadDialogListener aborts it on cancel.
            FestivalApp.getCloudStorage().setAborted(false);
            dialog.show(fragment.getCameraActivity().getSupportFragmentManager(),
                    UploaderDialogFragment.TAG);

            // Take care of upload itself
            final AsyncTask task = new PhotoUploadTask(this, dialog);
            // The pool executor keeps the upload from queuing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                task.execute((Void[]) null);
            else
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
