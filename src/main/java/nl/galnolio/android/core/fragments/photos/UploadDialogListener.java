package nl.galnolio.android.core.fragments.photos;

import nl.galnolio.android.core.FestivalApp;

/**
 * Dialog Listener
 */
class UploadDialogListener implements UploaderDialogFragment.Listener{

    final CaptureClickListener clickListener;

    UploadDialogListener(CaptureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancelled() {
        // On cancel, the running upload is aborted, so its result is dropped, and cloud storage
        // is restarted.
        FestivalApp.getCloudStorage().setAborted(true);
        FestivalApp.getCloudStorage().start();
    }
}
