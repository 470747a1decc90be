/*
 * Uploads a file to an S3 bucket on a background thread and reports byte progress. A second
 * background task then builds a URL for the stored object and hands it to the caller's callback.
 * Both tasks share the uploader's client and its expiration, uploading and aborted fields.
 * uploadPhoto sets expiration and uploading. A successful UploadTask chains PresignedUrlTask,
 * whose delivery clears that state. A failed upload clears it at once and skips the URL step.
 * Setting aborted does not stop either task; it only drops the callback at the next checkpoint.
 */
package nl.galnolio.android.core.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import java.io.File;
import java.net.URL;
import java.util.Date;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;

public class S3PhotoUploader {
	
	private String accessKey;
	private String secretKey;
	private String bucket;
	private String region;
	private AmazonS3Client s3Client;
	/**
	 * Shared by uploadPhoto, which sets it from a Date argument, and PresignedUrlTask, which
	 * applies it to the signed URL and then clears it. Null leaves the SDK's default expiry in
	 * place.
	 */
	private Date expiration;
	/**
	 * Changed only through setAborted. While true, every progress and delivery checkpoint drops
	 * the callback. It stays true for later uploads until setAborted(false) or reset.
	 */
	private boolean aborted;
	private boolean uploading;
	
	public S3PhotoUploader(String accessKey, String secretKey, String bucket, String region) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.bucket = bucket;
		this.region = region;
		s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
		s3Client.setRegion(Region.getRegion(Regions.fromName(region)));
		// The system property s3_endpoint, when set, wins over the s3_endpoint setting.
		s3Client.setEndpoint(System.getProperty("s3_endpoint", FestivalApp.getAppContext().getString(R.string.s3_endpoint)));
		s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(FestivalApp.getAppContext().getResources().getBoolean(R.bool.s3_path_style_access)));
	}
	
	private void setExpiration(Date date) {
		expiration = date;		
	}
	
	private String getBucket() {
		return bucket;
	}
	
	private Date getExpiration() {
		return expiration;
	}
	
	/**
	 * Outcome given to onComplete: error holds the exception message on failure, and uri is set
	 * only when the URL step succeeds.
	 */
	public class UploadResult {
		String error;
		Uri uri;
		
		public UploadResult() {
			error = null;
			uri = null;
		}
		
		public String getError() {
			return error;
		}
		
		public void setError(String error) {
			this.error = error;
		}
		
		public void setUri(Uri uri) {
			this.uri = uri;
		}
		
		public Uri getUri() {
			return uri;
		}
	}

	
	/**
	 * The SDK calls progressChanged on the upload thread, and publishProgress moves each update
	 * onto the UI thread, where onProgressUpdate runs.
	 */
	private class UploadTask extends AsyncTask implements ProgressListener {
		private String key;
		private final String tag = UploadTask.class.getSimpleName();
		private UploadCallback listener;
		private Boolean publicAccess;
		long totalBytes;
		double bytesSent;
		
		private void reportProgress(long done, long total, int percent) {
			if (listener != null) {
				listener.onProgress(done, total, percent);
			}
		}
		
		/**
		 * Clearing the listener after the call means each task reports completion at most once.
		 */
		private void notifyListener(UploadResult result) {
			if (listener != null) {
				listener.onComplete(result);
				listener = null;
			}
		}
		
		public String getKey() {
			return key;
		}
		
		protected UploadResult uploadFile(File... file) {
			UploadResult result = new UploadResult();
			// The counters are reset here because progressChanged adds to them across events.
			totalBytes = file[0].length();
			bytesSent = 0;
			
			try {
				PutObjectRequest request = new PutObjectRequest(getBucket(), getKey(), file[0]);
				request.setGeneralProgressListener(this);
			    if (isPublic()) {
			    	s3Client.putObject(request.withCannedAcl(CannedAccessControlList.PublicRead));
			    } else {
			    	s3Client.putObject(request);
			    }
			} catch (Exception ex) {
				result.setError(ex.getMessage());
			}
			
			return result;
		}
		
		public void setPublicAccess(Boolean publicAccess) {
			this.publicAccess = publicAccess;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		/**
		 * Runs on the UI thread. A failure ends the upload here, while a success passes the
		 * listener on to a second task, so onComplete then comes from the URL step.
		 */
		protected void deliverResult(UploadResult result) {	
			if (isAborted()) {
				listener = null;
			}
			if (result.getError() != null) {
				setExpiration(null);
				setKey(null);
				setPublicAccess(false);
				uploading = false;
				notifyListener(result);
			} else {
				PresignedUrlTask presignTask = new PresignedUrlTask();
				presignTask.setListener(this.listener);
				presignTask.setKey(this.getKey());
				presignTask.setPublicAccess(this.isPublic());
				presignTask.execute(new Void[0]);
			}
		}
		
		public void setListener(UploadCallback listener) {
			this.listener = listener;
		}

		/**
		 * The three values are bytes sent, total bytes and percent. Because abort is checked on
		 * every update, the caller stops getting progress as soon as it is set.
		 */
		protected void handleProgress(Long... values) {
			super.onProgressUpdate(values);
			if (isAborted()) {
				listener = null;
				Log.d("S3", "abort");
			}
			reportProgress(values[0], values[1], (int) values[2].longValue());
		}

		public Boolean isPublic() {
			return publicAccess;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return uploadFile((File[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			deliverResult((UploadResult)result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			handleProgress((Long[])values);
		}

		@Override
		public void progressChanged(ProgressEvent event) {
			bytesSent += event.getBytesTransferred();
			// bytesSent is a double, so the division keeps its fraction: 512 of 2048 bytes gives
			// 0.25 * 100 = 25. With an empty file the zero total gives NaN or Infinity rather than
			// an exception.
			int percent = (int)(bytesSent / totalBytes * 100);
			publishProgress(new Long[]{(long)bytesSent, totalBytes, (long)percent});
		}
	}
	
	/**
	 * Second step. It signs a URL for the uploaded key on a background thread and delivers the
	 * final UploadResult.
	 */
	private class PresignedUrlTask extends AsyncTask {
		private String key;
		private final String tag = PresignedUrlTask.class.getSimpleName();
		private UploadCallback listener;
		private Boolean publicAccess;

		private void notifyListener(UploadResult result) {
			if (listener != null) {
				listener.onComplete(result);
				listener = null;
			}
		}

		public String getKey() {
			return key;
		}
		
		protected UploadResult generateUrl(Void... nada) {
			UploadResult result = new UploadResult();
			
			try {
				ResponseHeaderOverrides reqOverrides = new ResponseHeaderOverrides();
				// The override asks S3 to serve this URL with an image/jpeg Content-Type, whatever
				// type the object was stored with.
				reqOverrides.setContentType("image/jpeg");
			    GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(getBucket(), getKey());
			    request.setResponseHeaders(reqOverrides);
			    if (getExpiration() != null) {
			    	request.setExpiration(getExpiration());
			    }
			    URL signedUrl = s3Client.generatePresignedUrl(request);
			    // Abort is checked after signing, before the result goes back to the UI thread.
			    if (isAborted()) {
					listener = null;
				}
			    Uri uri = Uri.parse(signedUrl.toURI().toString());
			    if (isPublic()) {
			    	// public objects need no signature, so strip the query
			    	String reducedUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
			    	uri = Uri.parse(reducedUrl);
			    }
			    result.setUri(uri);
			} catch (Exception ex) {
				result.setError(ex.getMessage());
			}
			
			return result;
		}
		
		public void setPublicAccess(Boolean publicAccess) {
			this.publicAccess = publicAccess;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		/**
		 * Clears the per-upload state on success and on failure alike, so isUploading turns false
		 * and the next upload starts without an old expiration.
		 */
		protected void deliverResult(UploadResult result) {	
			setExpiration(null);
			setKey(null);
			setPublicAccess(false);
			uploading = false;
			if (isAborted()) {
				listener = null;
			}
			notifyListener(result);
		}
		
		public void setListener(UploadCallback listener) {
			this.listener = listener;
		}

		public Boolean isPublic() {
			return publicAccess;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return generateUrl((Void[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			deliverResult((UploadResult)result);
		}
	}
	
	public void uploadPhoto(File file, UploadCallback callback, Object... params) {
		// With a null file nothing starts and no callback ever fires.
		if (file != null) {
			Log.d("S3", "start uploadPhoto");
			// The key is the file name without its last extension: photo.jpg gives photo, a.b.jpg
			// gives a.b, and a name with no dot is kept whole.
			String key = file.getName().replaceFirst("[.][^.]+$", "");
			boolean publicAccess = false;
			
			// Extra arguments are matched by type. The last Date sets the expiration and the last
			// Boolean sets public access; other types are ignored.
			if (params != null && params.length > 0) {
				for (Object obj : params) {
					if (obj instanceof Date) {
						setExpiration((Date)obj);
					} else if (obj instanceof Boolean) {
						publicAccess = (Boolean)obj;
					}
				}
			}
			
			uploading = true;
			UploadTask uploadTask = new UploadTask();
			uploadTask.setListener(callback);
			uploadTask.setKey(key);
			uploadTask.setPublicAccess(publicAccess);
			uploadTask.execute(new File[]{file});
		}
	}
	
	public interface UploadCallback {
		public void onProgress(long done, long total, int percentage);
		public void onComplete(UploadResult result);
	}
	
	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}
	
	public boolean isAborted() {
		return this.aborted;
	}

	/**
	 * True from uploadPhoto until its result is delivered, or until start or reset.
	 */
	public boolean isUploading() {
		return uploading;
	}

	/**
	 * Ready for the next upload while an aborted one may still be running.
	 */
	public void start() {
		uploading = false;
	}

	/**
	 * Back to the state after construction; the saved thumbnails are deleted.
	 */
	public void reset() {
		setAborted(false);
		uploading = false;
		deleteThumbnails();
	}

	/**
	 * Deletes each entry in the thumbnails folder under the app's files directory and leaves the
	 * folder itself. Non-empty subfolders survive, because File.delete fails on them.
	 */
	public void deleteThumbnails() {
		String path = FestivalApp.getAppContext().getFilesDir() + File.separator + "thumbnails";
		File folder = new File(path);
		
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}
}
