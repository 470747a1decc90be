package nl.galnolio.android.core.fragments.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

import nl.galnolio.android.core.R;

/**
 *
 * Camera Fragment Class
 *
 */
@SuppressWarnings("deprecation")
public class PhotoCameraFragment extends BaseShareFragment implements Camera.PictureCallback,
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Log tag
     */
    public static final String logTag = PhotoCameraFragment.class.getSimpleName();
    //camera and preview
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    //views
    private SurfaceView previewSurface;
    private RelativeLayout previewPanel;
    private ImageView borderView;
    private ImageButton flashButton;
    private ImageButton cameraSwitchButton;
    private ImageButton captureButton;

    //camera capabilities
    int cameraId;
    private boolean previewing = false;
    private boolean autoFocusSupported = false;
    private Camera.Parameters cameraParameters;
    private int watermarkWidth;
    boolean photoBusy = false;

    //autofocus callback, it takes photo when focus is done
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusTrigger(this);

    /*******************************************************************************************
     *  Helper methods
     *******************************************************************************************/

    /**
     * Crops the source bitmap to a centered square, scaled to the desired width and rotated
     */
    Bitmap cropToSquare(Bitmap source, int desiredWidth, int rotation) {

        // The square side is the shorter edge. For a 4000x3000 source the size is 3000 and the
        // crop starts at x=500, y=0, so the middle of the long edge is kept.
        int size = Math.min(source.getHeight(), source.getWidth());
        // Maps the square side onto desiredWidth; a 3000 side with desiredWidth 600 gives a factor
        // of 0.2.
        float scale = (float) desiredWidth / size;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Post-concatenated, so rotation follows scaling; for a square crop a multiple of 90
        // degrees keeps each side at desiredWidth.
        matrix.postRotate(rotation);

        Bitmap output = Bitmap.createBitmap(source, (source.getWidth() >= source.getHeight() ?
                        source.getWidth() / 2 - source.getHeight() / 2 : 0),
                (source.getHeight() >= source.getWidth() ?
                        source.getHeight() / 2 - source.getWidth() / 2 : 0),
                size, size, matrix, false);

        // The source is recycled here, so callers must not touch the bitmap they passed in after
        // this call.
        source.recycle();
        return output;
    }

    /**
     * Chooses best picture size from available sizes.
     * For the front camera the widest size is taken; otherwise the picture size should not be
     * less than watermark size and is supposed to be less than next higher size.
     *
     * @return chosen picture size
     */
    private Camera.Size choosePictureSize(List<Camera.Size> availableSizes, Camera.CameraInfo info) {

        // The result must end up non-null, because the log line below and the callers dereference
        // it.
        Camera.Size pictureSize = null;
        for (Camera.Size candidate : availableSizes) {

            double candidateShortEdge = Math.min(candidate.height, candidate.width);

            // Front camera: keep the widest size seen, whatever the watermark width.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (pictureSize != null && candidate.width <= pictureSize.width)
                    continue;

            } else if (candidateShortEdge < getWatermarkWidth() ||
                    (pictureSize != null && candidateShortEdge >= Math.min(pictureSize.height, pictureSize.width))) {
                // Back camera: keep the smallest size whose short edge still reaches the watermark
                // width. With a watermark of 600 and sizes 640x480, 1280x720 and 1920x1080, the
                // pick is 1280x720.
                continue;
            }
            pictureSize = candidate;
        }
        Log.d(logTag, "picture size: " + pictureSize.width + "x" + pictureSize.height);
        return pictureSize;
    }

    /**
     * Chooses the widest available preview size with the ratio of the desired size,
     * or the last available size if none matches.
     *
     * @param availableSizes sizes available on this device
     * @param desiredSize    desired size
     * @return chosen preview size
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> availableSizes,
                                          Camera.Size desiredSize) {

        // desiredSize is the chosen picture size, so the preview is matched to its aspect ratio.
        double desiredRatio = (double) desiredSize.width / desiredSize.height;

        Camera.Size closestSize = null;
        for (Camera.Size candidateSize : availableSizes) {
            double ratio = (double) candidateSize.width / candidateSize.height;
            // The 0.01 tolerance absorbs rounding: 1280x720 (1.7778) and 854x480 (1.7792) both
            // count as 16:9.
            if (Math.abs(ratio - desiredRatio) < 0.01 && (closestSize == null ||
                    candidateSize.width > closestSize.width)) {
                closestSize = candidateSize;
            }
        }
        // With no ratio match, the last listed size is used, whatever order the device lists them
        // in. availableSizes must not be empty.
        if (null == closestSize)
            closestSize = availableSizes.get(availableSizes.size() - 1);

        Log.d(logTag, "preview size: " + closestSize.width + "x" + closestSize.height);
        return closestSize;
    }

    /**
     * Changes display and preview orientation when camera rotation changes
     */
    private void setCameraDisplayOrientation(Activity activity,
                                             int cameraId, android.hardware.Camera camera) {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        int rotation = activity.getWindowManager().
                getDefaultDisplay().getRotation();

        // Any value other than the four rotation constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;

        // Front camera example: orientation 270 at ROTATION_90 gives (270+90)%360=0, then
        // (360-0)%360=0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror

        } else {  // back-facing
            // Adding 360 before the modulo keeps the result non-negative. Orientation 90 at
            // ROTATION_270 gives (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360;
        }

        // If the direct call throws, a reflective call is tried instead. Failures of that call are
        // swallowed.
        try {
            camera.setDisplayOrientation(result);
        } catch (RuntimeException e) {
            setDisplayOrientationCompat(camera, result);
        }
    }

    /**
     * Hands the bitmap to the preview fragment and adds that fragment
     *
     * @param bitmap bitmap built from jpeg
     */
    void deliverPhoto(Bitmap bitmap) {

        // Called on the UI thread from PhotoProcessingTask.onPostExecute. The preview fragment
        // gets the bitmap before it is added.
        getPreviewFragment().setPhoto(bitmap);
        addFragment(getPreviewFragment());
    }

    /**
     * Changes camera and update relative views
     */
    private void switchCamera(boolean next) {
        // Does nothing when no camera is open. The current camera is released before the next one
        // is opened. Ids step by one, which relies on setupCameraSwitch offering the switch only
        // with exactly two cameras.
        if (camera != null) {
            //obtain camera instance
            releaseCamera();
            // true moves to the next id and false to the previous one. A RuntimeException from
            // Camera.open propagates to onClick.
            if (next) camera = Camera.open(++cameraId);
            else camera = Camera.open(--cameraId);

            //configure camera
            attachPreview();
            setupFlashButton();
            //and preview again
            startPreview();
        }
    }

    /**
     * Changes flash mode
     */
    private void setFlashMode(String mode) {

        // Parameters are fetched fresh, so focus and size settings applied earlier are kept.
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(mode);
        camera.setParameters(cameraParameters);
    }

    /**
     * Shows dialog explaining the camera error
     */
    private void showCameraError() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(getString(R.string.camera_error_message))
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.login_alert_ok, null);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets up UI event listeners
     */
    private void initControls() {

        // Needs an open camera, because setupFlashButton reads its parameters.
        setupCameraSwitch();
        setupFlashButton();
        captureButton.setOnClickListener(this);
    }

    /**
     * Sets camera switch button depending on number of cameras
     */
    private void setupCameraSwitch() {
        int numberOfCameras = Camera.getNumberOfCameras();

        // The tag selects the direction of the next switch: false means cameraId+1, true means
        // cameraId-1. cameraId is compared with the front-facing constant, so ids are taken to be
        // 0 and 1.
        if (numberOfCameras == 2) {
            cameraSwitchButton.setVisibility(View.VISIBLE);
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                cameraSwitchButton.setTag(true);
            else {
                cameraSwitchButton.setTag(false);
            }
            cameraSwitchButton.setOnClickListener(this);

        } else {
            cameraSwitchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Configures flash button based on whether flash is supported currently
     * or otherwise
     */
    private void setupFlashButton() {

        // setup flash button visibility and set initial mode
        cameraParameters = camera.getParameters();
        List<String> flashModes = cameraParameters.getSupportedFlashModes();

        // A toggle needs at least two modes. A null list means the camera reports no flash
        // support.
        if (flashModes != null && flashModes.size() >= 2) {
            flashButton.setVisibility(View.VISIBLE);
            flashButton.setOnClickListener(this);

            String flashType = cameraParameters.getFlashMode();
            if (flashType.equals(Camera.Parameters.FLASH_MODE_OFF)) {

                //image is OFF, initial
                flashButton.setImageResource(R.drawable.flash_off);
                // The tag holds the on/off state that onClick reads to decide the next mode.
                flashButton.setTag(false);
            } else {

                //any other mode shows the ON image
                flashButton.setImageResource(R.drawable.flash_on);
                flashButton.setTag(true);
            }
        } else {
            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Releases and frees camera object
     */
    private void releaseCamera() {

        // stopPreview runs only while previewing. The flag and the field are reset, so a second
        // call does nothing.
        if (previewing) {
            camera.stopPreview();
        }
        if (camera != null) {
            camera.release();
        }
        camera = null;
        previewing = false;
    }

    /**
     * Attaches preview to camera
     */
    private void attachPreview() {
        //only if camera and preview surface exist
        if (camera != null && surfaceHolder.getSurface() != null) {

            // A failure here is logged and shown as a toast, but focus, layout and orientation are
            // still applied. surfaceHolder must already be set by onCreateView.
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Throwable t) {
                Log.e("Preview-surfaceCallback", "Exception in setPreviewDisplay()", t);
                Toast.makeText(getActivity(), t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

            //configure focusing capabilities
            configureFocus();

            //prepare preview layout
            applyPreviewLayout();

            //adjust display orientation
            setCameraDisplayOrientation(getActivity(), cameraId, camera);
        }
    }

    /**
     * Configures camera to focus on auto mode as default
     */
    private void configureFocus() {

        cameraParameters = camera.getParameters();

        //autofocus mode if supported
        // check for the autofocus capability first.
        List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();

        if (supportedFocusModes != null &&
                supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

            // autoFocusSupported decides in onClick whether capture goes through autofocus first.
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            autoFocusSupported = true;

        } else {
            autoFocusSupported = false;
        }
        // set the camera parameters
        camera.setParameters(cameraParameters);
    }

    /**
     * Starts the preview
     */
    private void startPreview() {

        if (camera != null) {
            camera.startPreview();
            // This flag tells releaseCamera to stop the preview before release.
            previewing = true;
        }
    }

    /**
     * Configures preview surface from selecting optimal picture size
     * and matching preview surface and panel parameters
     */
    private void applyPreviewLayout() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        //adjust preview and panel layout to camera screen ratio
        cameraParameters = camera.getParameters();
        int margin = getResources().getDimensionPixelSize(R.dimen.camera_margin_all);

        //prepare picture size
        Camera.Size pictureSize = choosePictureSize(cameraParameters.getSupportedPictureSizes(), info);

        //prepare preview size
        Camera.Size previewSize = choosePreviewSize(cameraParameters.getSupportedPreviewSizes(), pictureSize);

        // get the new ratio
        int width = Math.min(previewSize.height, previewSize.width);
        // Short and long edges are taken whatever the sensor orientation, so height/width is at
        // least 1.
        int height = Math.max(previewSize.height, previewSize.width);

        // apply changes
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);

        // apply size to preview panel
        int panelSize = getCameraActivity().getScreenWidth() - 2 * margin;
        // The panel is a square of screen width minus both margins, and the surface keeps the
        // preview ratio on its long edge. Example: screen 1080 and margin 20 give a panel of 1040;
        // with a 1280x720 preview, surfaceHeight is 1040*1280/720 = 1848, centered on the panel.
        int surfaceHeight = panelSize * height / width;
        RelativeLayout.LayoutParams panelParams =
                new RelativeLayout.LayoutParams(panelSize, panelSize);
        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewPanel.setLayoutParams(panelParams);

        //apply size to surface and apply on change
        RelativeLayout.LayoutParams surfaceParams =
                new RelativeLayout.LayoutParams(panelSize, surfaceHeight);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewSurface.setLayoutParams(surfaceParams);
        // The preview and picture sizes set above take effect only here.
        camera.setParameters(cameraParameters);
    }

    /**
     * Reads the watermark drawable's width lazily with a bounds-only decode, so no pixels are
     * allocated. 0 means not read yet. It is also called from PhotoProcessingTask's background
     * thread.
     */
    final int getWatermarkWidth (){
        // find out watermark width
        if (watermarkWidth==0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
            watermarkWidth = options.outWidth;

        }
        return watermarkWidth;
    }


    /**
     * Set the display orientation for this {@link android.hardware.Camera} through reflection.
     *
     * @param degrees the angle that the picture will be rotated clockwise. Valid
     *                values are 0, 90, 180, and 270.
     * @see android.hardware.Camera#setDisplayOrientation(int)
     */
    protected void setDisplayOrientationCompat(Camera camera, int degrees) {

        Method setDisplayOrientationMethod;
        try {
            // The method is looked up by name. Any exception is ignored and leaves the orientation
            // unchanged.
            setDisplayOrientationMethod = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (setDisplayOrientationMethod != null)
                setDisplayOrientationMethod.invoke(camera, degrees);
        } catch (Exception e1) {
        }
    }

    /***************************************************************************************
     *  Listeners and Overriden methods
     ***************************************************************************************/

    @Override
    public String getScreenName() {
        return "photo";
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.flash_button) {
            // Tags hold the Boolean values set in setupFlashButton and setupCameraSwitch.
            // equals(false) compares them against the autoboxed FALSE.
            if (view.getTag().equals(false)) {
                flashButton.setImageResource(R.drawable.flash_on);
                flashButton.setTag(true);
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                flashButton.setImageResource(R.drawable.flash_off);
                flashButton.setTag(false);
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        } else if (id == R.id.change_camera_button) {
            // switch cameras
            if (view.getTag().equals(false)) {
                cameraSwitchButton.setTag(true);
                switchCamera(true);
            } else {
                cameraSwitchButton.setTag(false);
                switchCamera(false);
            }

        } else if (id == R.id.camera_click_button) {
            // capture picture
            if (!photoBusy && previewing && camera != null) {
                // Capture is skipped while photoBusy is set. onPictureTaken sets it and
                // PhotoProcessingTask clears it. Taking a picture stops the preview, so a second
                // tap before the picture arrives is skipped too, until startPreview runs again.
                previewing = false;
                if (autoFocusSupported) {
                    try {
                        // AutoFocusTrigger takes the picture when focusing ends, whether or not
                        // focus succeeded.
                        camera.autoFocus(autoFocusCallback);

                    } catch (RuntimeException ex) {
                        // autofocus failed, take the picture directly
                        camera.takePicture(null, null, this);
                    }
                } else {
                    camera.takePicture(null, null, this);
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_fragment, container, false);

        // The action bar is hidden only when it is showing. CaptureFragment shows it again.
        if(getActionBar().isShowing()){
            this.getActionBar().hide();
        }

        // UI itemViews
        flashButton = (ImageButton) rootView.findViewById(R.id.flash_button);
        cameraSwitchButton = (ImageButton) rootView.findViewById(R.id.change_camera_button);
        captureButton = (ImageButton) rootView.findViewById(R.id.camera_click_button);
        previewSurface = (SurfaceView) rootView.findViewById(R.id.camerapreview);
        previewPanel = (RelativeLayout) rootView.findViewById(R.id.camerapreview_panel);
        borderView = (ImageView) rootView.findViewById(R.id.camerapreview_border);
        borderView.setVisibility(getResources().getBoolean(R.bool.camera_preview_border_visible)
                ? View.VISIBLE : View.GONE);

        // Install a SurfaceHolder.Callback so we get notified when the underlying surface is
        // created and destroyed.
        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.addCallback(this);
        // Camera preview needs this buffer type on platforms before Honeycomb. Later platforms set
        // it themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        return rootView;
    }

    @Override
    public void onPause() {
        // The camera is released on every pause, so onResume must reopen it.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera2) {

        // The task is only run when no photo is being processed. A picture arriving while busy is
        // dropped.
        final AsyncTask task = new PhotoProcessingTask(this, bytes);

        if (!photoBusy) {
            // From Honeycomb on, execute() is serial, so the pool executor keeps this task from
            // queuing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();

            // Cleared by the task in onPostExecute or after an OutOfMemoryError.
            photoBusy = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Reopens the id held in the field, so the camera chosen by switching survives pause
            // and resume. Any RuntimeException during open or setup shows the error dialog.
            camera = Camera.open(cameraId);
            // If the surface is not ready yet, surfaceChanged attaches the preview later.
            attachPreview();
            // set up camera
            initControls();
            startPreview();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            showCameraError();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Every surface change reapplies parameters and layout, then restarts the preview.
        attachPreview();
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
