/*
 * Drives the photo booth flow end to end under Robolectric. openCamera registers a back camera and
 * a GL level, starts MainActivity, switches to the photos scope and builds the CameraActivity that
 * the "new photo" button started. capture and upload then step through PhotoCameraFragment,
 * CaptureFragment and UploadSuccessFragment, each time waiting for the fragment in R.id.content to
 * change class. The uploaded bytes are fetched back over HTTP with get and compared with the local
 * thumbnail file, and the photostream is read through ApiClient. Every test begins with
 * AppRule.resetServer, so the photostream only ever holds photos uploaded in that test.
 */
package nl.galnolio.android.core.fragments.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.CameraActivity;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;
import server.FestivalApiServer;

/**
 * The photo booth: the "new photo" button of the photos tab opens CameraActivity on the camera
 * (Robolectric's camera), a capture shows the photo with its filters, upload stores it on the S3
 * stand-in and adds it to the photostream, and the success screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoothFragmentTest {

	/**
	 * Runs every task queued on the main looper, so clicks, fragment transactions and posted
	 * callbacks have finished before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The fragment currently in the activity's R.id.content container; the tests follow screen
	 * changes by checking its class.
	 */
	private static Fragment content(CameraActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** One back camera; with gl the device reports OpenGL ES 2.0, else none. */
	private static CameraActivity openCamera(boolean gl) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 as back-facing, so CameraActivity has a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		ConfigurationInfo info = new ConfigurationInfo();
		// The GL version reported through ActivityManager decides which path the capture screen
		// takes: with GL the filter strip is filled, without it the plain photo shows and the
		// strip stays hidden.
		info.reqGlEsVersion = gl ? 0x20000 : 0x10000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);

		// The server is reset before MainActivity starts, so the app's first requests already see
		// an empty server.
		AppRule.resetServer();
		MainActivity main = AppRule.startMain();
		main.onScopeSelected("photos");
		idle();
		main.getPhotosFragment().getView().findViewById(R.id.new_photo).performClick();
		// performClick only records the intent on the shadow; the CameraActivity is built from
		// that recorded intent, and setup() drives it through its lifecycle to resumed.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		idle();
		return camera;
	}

	/** Taps the shutter and answers the photo screen once it shows (with its filters, on GL). */
	private static CaptureFragment capture(final CameraActivity camera) throws Exception {
		// Fails at once if the camera screen is not showing, instead of clicking a shutter that is
		// not there and timing out in waitFor.
		assertTrue(content(camera) instanceof PhotoCameraFragment);
		camera.findViewById(R.id.camera_click_button).performClick();
		// The picture arrives through the camera callback after the click, so the test waits for
		// the fragment swap rather than idling once.
		AppRule.waitFor(() -> content(camera) instanceof CaptureFragment);
		final CaptureFragment capture = (CaptureFragment) content(camera);
		// Filter thumbnails are only awaited on GL devices, because without GL the strip never
		// gets children and the wait would never end.
		if (capture.isGlSupported())
			AppRule.waitFor(() -> capture.filterScroll.getChildCount() > 0);
		return capture;
	}

	/** Taps upload and answers the success screen. */
	private static UploadSuccessFragment upload(final CameraActivity camera, CaptureFragment capture) throws Exception {
		// Returns only once the success screen has replaced the capture screen, so the caller can
		// read imageName and imageUrl straight away.
		capture.uploadButton.performClick();
		AppRule.waitFor(() -> content(camera) instanceof UploadSuccessFragment);
		return (UploadSuccessFragment) content(camera);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the body in 8 KiB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	/** The image URLs of the photostream's first page, through the app's own request. */
	private static JSONArray photostream() throws Exception {
		// Carries the page out of the Volley callback to the test thread; waitFor then polls it
		// until it is set.
		final AtomicReference<JSONObject> page = new AtomicReference<>();
		ApiClient.fetchPhotostream(new ApiCallback<JSONObject, VolleyError>() {
			@Override
			public void onSuccess(JSONObject response) {
				page.set(response);
			}

			@Override
			public void onFailure(VolleyError error) {
				// A failed request is turned into a test failure rather than an empty page.
				throw new AssertionError(error);
			}
		}, 1, 12, 0);
		AppRule.waitFor(() -> page.get() != null);
		return page.get().getJSONArray("photostream");
	}

	private static File thumbnail(UploadSuccessFragment success) {
		// The local copy of the photo sits in the app's files directory under thumbnails, named
		// after imageName; the byte comparisons and the back-press test use this path.
		return new File(new File(FestivalApp.getAppContext().getFilesDir(), "thumbnails"), success.imageName);
	}

	@Test
	public void capturesFiltersUploadsAndShowsSuccess() throws Exception {
		CameraActivity camera = openCamera(true);
		CaptureFragment capture = capture(camera);

		// One thumbnail per filter, each between dividers; a tap applies that filter.
		ViewGroup strip = (ViewGroup) capture.filterScroll.getChildAt(0);
		// Strip children without an R.id.thumbnail view are the dividers, so only filter
		// thumbnails are counted.
		int thumbnails = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i).findViewById(R.id.thumbnail) != null)
				thumbnails++;
		}
		assertEquals(10, thumbnails);
		strip.getChildAt(3).performClick();

		UploadSuccessFragment success = upload(camera, capture);
		String prefix = System.getProperty("s3_endpoint") + "/festival-photos/";
		assertTrue(success.imageUrl, success.imageUrl.startsWith(prefix));
		// The object key is imageName without its .jpeg suffix: an imageName of "abc.jpeg" must
		// give a URL of prefix + "abc".
		assertEquals(success.imageName.replaceFirst("[.]jpeg$", ""), success.imageUrl.substring(prefix.length()));
		// The stored object must hold exactly the bytes of the local thumbnail.
		assertArrayEquals(Files.readAllBytes(thumbnail(success).toPath()), get(success.imageUrl));
		// Index 0 is the only photo after the reset, so the photostream entry must point to the
		// upload's URL.
		assertEquals(success.imageUrl, photostream().getJSONObject(0).getString("image_url"));

		// On to the gallery, which shows the new photo.
		success.getView().findViewById(R.id.btn_gallery).performClick();
		idle();
		final PhotoGalleryFragment gallery = (PhotoGalleryFragment) content(camera);
		// The gallery loads its items asynchronously, so the test waits until the single upload is
		// listed.
		AppRule.waitFor(() -> gallery.items.size() == 1);
		assertEquals(success.imageUrl, gallery.items.get(0).getImageUrl());
	}

	@Test
	public void withoutGlShowsThePlainPhotoAndRetakeGoesBackToTheCamera() throws Exception {
		CameraActivity camera = openCamera(false);
		CaptureFragment capture = capture(camera);
		// Without GL the filter strip stays hidden and the captured photo is shown in captureView.
		assertEquals(View.GONE, capture.filterScroll.getVisibility());
		assertEquals(View.VISIBLE, capture.captureView.getVisibility());

		capture.retakeButton.performClick();
		idle();
		assertTrue(content(camera) instanceof PhotoCameraFragment);

		// A second capture after retake must work like the first, ending in an upload with
		// matching bytes.
		capture = capture(camera);
		UploadSuccessFragment success = upload(camera, capture);
		assertArrayEquals(Files.readAllBytes(thumbnail(success).toPath()), get(success.imageUrl));
	}

	@Test
	public void failedUploadKeepsThePhotoAndCanBeRetried() throws Exception {
		final CameraActivity camera = openCamera(true);
		CaptureFragment capture = capture(camera);

		// A photo that cannot be saved starts no upload, and the dialog closes.
		File blocked = new File(FestivalApp.getAppContext().getFilesDir(), "thumbnails");
		// A plain file named thumbnails takes the place of the directory, so saving the photo
		// fails; the test then only waits for the uploader dialog to close.
		assertTrue(blocked.createNewFile());
		capture.uploadButton.performClick();
		AppRule.waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag(UploaderDialogFragment.TAG) == null);
		// Deleting the file lets later saves succeed again.
		assertTrue(blocked.delete());

		// With the server stopped, the upload starts and shows the dialog, then fails and closes
		// it; the finally block restarts the server even if an assertion fails, so the retry and
		// later tests have a server.
		FestivalApiServer.stop();
		try {
			capture.uploadButton.performClick();
			idle();
			assertNotNull(camera.getSupportFragmentManager().findFragmentByTag(UploaderDialogFragment.TAG));
			AppRule.waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag(UploaderDialogFragment.TAG) == null);
		} finally {
			AppRule.resetServer();
		}
		// Neither failure may leave the cloud storage marked as uploading, or the retry below
		// could not start.
		assertFalse(FestivalApp.getCloudStorage().isUploading());
		assertTrue(content(camera) instanceof CaptureFragment);

		UploadSuccessFragment success = upload(camera, capture);
		JSONArray photos = photostream();
		// Exactly one entry means the failed attempts added nothing to the photostream.
		assertEquals(1, photos.length());
		assertEquals(success.imageUrl, photos.getJSONObject(0).getString("image_url"));
	}

	@Test
	public void backFromSuccessDeletesTheLocalThumbnailNotTheUpload() throws Exception {
		CameraActivity camera = openCamera(true);
		UploadSuccessFragment success = upload(camera, capture(camera));
		File thumbnail = thumbnail(success);
		assertTrue(thumbnail.exists());

		camera.onBackPressed();
		// Back removes only the local thumbnail; the uploaded object still answers with a
		// non-empty body and the activity finishes.
		assertFalse(thumbnail.exists());
		assertTrue(get(success.imageUrl).length > 0);
		assertTrue(camera.isFinishing());
	}
}
