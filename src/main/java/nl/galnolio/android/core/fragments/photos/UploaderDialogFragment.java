/*
 * Modal upload progress dialog that starts with an indeterminate smooth progress bar and switches
 * to a percentage bar at the first positive percentage reported through onProgressChanged.
 * setCancelable(false) blocks the framework's cancel, so back and escape are caught by onKey,
 * which reports onCancelled to the listener given to newInstance and then dismisses. A click
 * passed to onClick only dismisses, with no cancel report.
 */
package nl.galnolio.android.core.fragments.photos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.UploadProgressListener;

public class UploaderDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, UploadProgressListener {

    public static final String TAG = UploaderDialogFragment.class.getSimpleName();
    /**
     * Set only by newInstance or setListener and not kept in saved state, so a dialog recreated by
     * the system has none and a back press then only dismisses.
     */
    private Listener listener;
    private SmoothProgressBar smoothProgress;
    /**
     * True from onCreateView until the first positive percentage, and never set back for that
     * view.
     */
    private boolean indeterminate;
    private ProgressBar progressBar;
    /**
     * Last percentage drawn; equal values are skipped so the bar, text and log are not updated
     * again.
     */
    private int lastProgress;
    private TextView percentText;
    private View rootView;

    //----------------- Dialog methods ---------------------------/

    /**
     * Creates a new dialog that reports cancellation to the given listener.
     */
    public static UploaderDialogFragment newInstance(Listener listener) {
        UploaderDialogFragment f = new UploaderDialogFragment();
        f.setListener(listener);
        return f;
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void dismissDialog() {
        this.dismiss();
    }

    @Override
    public void onProgressChanged(long bytesTransferred, long totalRequest, int perc) {
        // Example: reports of 0, 0, 12, 12 and 30 percent keep the spinner for the zeros, switch
        // to the bar at 12, draw 12 once and then 30.
        if (indeterminate && perc > 0) {
            indeterminate = false;
            smoothProgress.setIndeterminate(indeterminate);
            smoothProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!indeterminate && lastProgress != perc) {
            progressBar.setProgress(perc);
            percentText.setText(perc + " %");
            lastProgress = perc;
            Log.d(TAG, "BytesTransferred: " + bytesTransferred + " total: " + totalRequest + "  - " + perc + "%");
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //----------------- OnClick methods ---------------------------/

    public interface Listener {
        void onCancelled();
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so a newly created view always starts with the spinner.
        indeterminate = true;
        rootView = inflater.inflate(nl.galnolio.android.core.R.layout.uploader_fragment, container, false);
        smoothProgress = (SmoothProgressBar) rootView.findViewById(R.id.ptr_progress);
        progressBar = (ProgressBar) rootView.findViewById(nl.galnolio.android.core.R.id.progress);
        percentText = (TextView) rootView.findViewById(nl.galnolio.android.core.R.id.percent);
        // A key listener on the dialog itself is needed because the non-cancelable dialog no
        // longer cancels on back.
        getDialog().setOnKeyListener(this);
        getDialog().setTitle(R.string.app_name);
        setCancelable(false);
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back and escape are consumed by returning true; any other key is left to the dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                notifyCancelled();
                dismissDialog();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

}
