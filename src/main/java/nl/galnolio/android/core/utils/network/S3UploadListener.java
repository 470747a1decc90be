/*
 * Adapts S3PhotoUploader's upload callbacks to an ApiCallback. Progress is forwarded to a single
 * listener. Completion gives the callback either the uploaded object's URL as a string or a
 * VolleyError wrapping the upload error.
 */
package nl.galnolio.android.core.utils.network;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.UploadProgressListener;
import nl.galnolio.android.core.utils.S3PhotoUploader;

import static nl.galnolio.android.core.utils.network.ApiClient.TAG;

final class S3UploadListener implements S3PhotoUploader.UploadCallback {

  final ApiCallback callback;
  final UploadProgressListener[] listeners;

  S3UploadListener( ApiCallback callback, UploadProgressListener[] listeners ) {
    this.callback = callback;
    this.listeners = listeners;
  }

  @Override
  public void onProgress( final long done, final long total, final int percent ) {
    // Progress is passed on only when exactly one listener was given. With zero or several
    // listeners the updates are dropped, and an empty array causes no error because the length is
    // checked first.
    if ( listeners.length == 1 ) listeners[ 0 ].onProgressChanged(done, total, percent);
  }

  @Override
  public void onComplete( final S3PhotoUploader.UploadResult uploadResult ) {
    if ( uploadResult.getError() != null ) {
      FestivalApp.sendEventNoop(TAG, uploadResult.getError());
      // The error is wrapped in a VolleyError so the callback receives the same failure type as
      // network calls do.
      callback.onFailure(new VolleyError(uploadResult.getError()));
    }
    else {
      String url = uploadResult.getUri().toString();

      // Log URL of image that was uploaded
      Log.d(TAG, ("S3 url: " + url));
      callback.onSuccess(url);
    }
  }
}
