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
        // On cancel, cloud storage, disabled when the upload began, is enabled again and
        // restarted.
        FestivalApp.getCloudStorage().setEnabled(true);
        FestivalApp.getCloudStorage().start();
    }
}
