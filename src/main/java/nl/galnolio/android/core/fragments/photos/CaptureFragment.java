/*
 * Shows a captured square photo for review and lets the user retake or upload it through
 * CaptureClickListener. On devices reporting OpenGL ES 2.0 or higher, onViewCreated starts
 * FilterLoadTask to build the filter strip and leaves both buttons without listeners. Otherwise it
 * hides the GL preview, filter strip and placeholder, and shows originalBitmap in a plain
 * ImageView with the buttons enabled at once. setPhoto must run before the view is created, as
 * deliverPhoto in PhotoCameraFragment does, because onViewCreated reads originalBitmap.
 * originalBitmap and thumbnailBitmap are shared with CaptureClickListener, which recycles both on
 * retake.
 */
package nl.galnolio.android.core.fragments.photos;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class CaptureFragment extends BaseShareFragment {

    public static final String TAG = CaptureFragment.class.getSimpleName();

    Button retakeButton;
    Button uploadButton;
    GPUImage gpuImage;
    /**
     * Rebuilt by loadFilters in a fixed order of ten entries, the last being a plain
     * GPUImageFilter.
     */
    List<GPUImageFilter> filters;

    GLSurfaceView glPreview;
    /**
     * Full-size photo stored by setPhoto. CaptureClickListener recycles it on retake, so it must
     * not be drawn after that.
     */
    Bitmap originalBitmap;
    /**
     * 150x150 copy of the photo made in setPhoto, recycled together with originalBitmap on retake.
     */
    Bitmap thumbnailBitmap;
    ImageView captureView;
    ImageView watermarkView;
    HorizontalScrollView filterScroll;
    /**
     * Created in onCreateView but attached to the buttons only when they are enabled, which
     * happens directly in onViewCreated on the non-GL path.
     */
    View.OnClickListener buttonListener;
    ImageView placeholderView;
    private ImageView borderView;
    /**
     * Holds the current FilterLoadTask so that a later onViewCreated can cancel it while
     * filtersLoading is set.
     */
    private AsyncTask<Void, Void, Void> filterTask;
    /**
     * Decoded in onCreateView if missing or recycled, then replaced by a copy scaled to the photo
     * width in applyWatermark.
     */
    private Bitmap watermarkBitmap;
    /**
     * Read by onViewCreated to decide whether the previous filterTask is still loading and must be
     * cancelled.
     */
    boolean filtersLoading = false;

    /**
     * Builds one strip item showing the given thumbnail, whose click applies the given filter. It
     * returns null when the fragment has no activity, so callers must handle a missing item.
     */
    View createFilterItem(Bitmap bitmap, GPUImageFilter filter,
                          LinearLayout scrollParent) {

        View view = null;
        // Inflating needs the activity, which is absent once the fragment is detached, for example
        // when a background task finishes late.
        if (getActivity() != null) {
            view = LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.capture_filters_item, scrollParent, false);

            ((ImageView) view.findViewById(R.id.thumbnail))
                    .setImageBitmap(bitmap);

            // Uses the same resource flag as borderView and placeholderView, so the item frames
            // match the main preview.
            view.findViewById(R.id.camerapreview_border).
                    setVisibility(getResources().getBoolean(R.bool.camera_preview_border_visible) ?
                            View.VISIBLE : View.GONE);

            view.setOnClickListener(new FilterClickListener(this, filter));
        }
        return view;
    }

    /**
     * Each call replaces the list, so filters from an earlier call are dropped. Tone-curve entries
     * load their curves from raw resources, which requires a context with resources.
     */
    void loadFilters(Context context) {

        filters = new LinkedList<GPUImageFilter>();
        filters.add(new jp.co.cyberagent.android.gpuimage.c(1.75f));

        // cross process filter
        GPUImageToneCurveFilter crossProcess = new GPUImageToneCurveFilter();
        crossProcess.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.crossprocess));
        filters.add(crossProcess);

        // tune_02 filter
        GPUImageToneCurveFilter tune02 = new GPUImageToneCurveFilter();
        tune02.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tune_02));
        filters.add(tune02);

        filters.add(new jp.co.cyberagent.android.gpuimage.f());

        // tune_17 filter
        GPUImageToneCurveFilter tune17 = new GPUImageToneCurveFilter();
        tune17.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tune_17));
        filters.add(tune17);

        // aqua filter
        GPUImageToneCurveFilter aqua = new GPUImageToneCurveFilter();
        aqua.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.aqua));
        filters.add(aqua);

        // yellow_red filter
        GPUImageToneCurveFilter yellowRed = new GPUImageToneCurveFilter();
        yellowRed.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.yellow_red));
        filters.add(yellowRed);

        // tune_06 filter
        GPUImageToneCurveFilter tune06 = new GPUImageToneCurveFilter();
        tune06.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tune_06));
        filters.add(tune06);

        // purple_green filter
        GPUImageToneCurveFilter purpleGreen = new GPUImageToneCurveFilter();
        purpleGreen.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.purple_green));
        filters.add(purpleGreen);

        // plain filter
        filters.add(new GPUImageFilter());
    }

    /**
     * Draws the watermark across the bottom of the bitmap in place, so the bitmap must be mutable,
     * and returns the same bitmap, or null for null. If the widths differ, the watermark is
     * rescaled once and cached. For example, with a 600 px wide photo and a 480 px watermark, the
     * watermark is scaled to 600 wide and later 600 px photos reuse it. watermarkBitmap must
     * already be set by onCreateView.
     */
    final Bitmap applyWatermark(Bitmap bitmap) {

        if (bitmap!=null) {
            if (watermarkBitmap.getWidth() != bitmap.getWidth()) {
                Bitmap scaleWatermark = scaleBitmap(watermarkBitmap, bitmap.getWidth());
                // Only the scaled copy is kept, so later calls with the same width skip scaling.
                watermarkBitmap.recycle();
                watermarkBitmap = scaleWatermark;
            }
            Canvas canvas = new Canvas(bitmap);
            // The top is the photo height minus the watermark height, which places the bottom
            // edges together. For a 600 high photo and a 90 high watermark, the watermark is drawn
            // at y 540.
            canvas.drawBitmap(watermarkBitmap, 0, bitmap.getHeight() - watermarkBitmap.getHeight(), null);

        }

        return bitmap;
    }

    private Bitmap scaleThumbnail(Bitmap bitmap) {
        // The size is always 150x150 regardless of aspect ratio. The photo is square here, so
        // nothing is distorted. Filtering is enabled for a smoother downscale.
        return Bitmap.createScaledBitmap(bitmap, 150, 150, true);
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means GLES 2.0. This
     * needs an attached activity.
     */
    final boolean isGlSupported() {

        return ((ActivityManager) getActivity().
                getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;

    }

    /**
     * Called before the fragment is added. The thumbnail comes from a full-bounds createBitmap of
     * bm, then is scaled to 150x150 by scaleThumbnail.
     */
    public void setPhoto(Bitmap bm) {
        originalBitmap = bm;
        thumbnailBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), null, true);
        thumbnailBitmap = scaleThumbnail(thumbnailBitmap);

    }

    /**
     * Writes the bitmap as a quality-100 JPEG to files/thumbnails/IMG<millis>.jpeg in internal
     * storage and returns its absolute path. It returns null if any step throws, for example when
     * the directory cannot be made. Two calls in the same millisecond get the same name, and the
     * second overwrites the first.
     */
    public String saveThumbnail(Bitmap bitmap) {

        String filepath = null;
        try {
            String root = FestivalApp.getAppContext().getFilesDir() + File.separator + "thumbnails";

            // Create the directory if it doesn't exist
            File dirF = new File(root);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            File file = new File(root, "IMG" + System.currentTimeMillis() + ".jpeg");

            // Create the file, if it doesn't exist
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // Flush the stream and close it
            fos.flush();
            fos.close();

            filepath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
        }

        return filepath;
    }

    @Override
    public String getScreenName() {
        return "photos";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate
        View root = inflater.inflate(R.layout.capture_fragment, container, false);
        glPreview = (GLSurfaceView) root.findViewById(R.id.capture_image);

        // prepare preview gl surface
        final int surfaceSize =
                getCameraActivity().getScreenWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.camera_margin_all);
        // The surface is a square of the screen width minus the margin on both sides. For example,
        // a 1080 px screen with a 24 px margin gives 1032x1032.
        glPreview.setLayoutParams(new RelativeLayout.LayoutParams(surfaceSize, surfaceSize));

        captureView = (ImageView) root.findViewById(R.id.capture_image_vew);
        // The fallback ImageView gets the same square so both display paths occupy the same area.
        captureView.setLayoutParams(new RelativeLayout.LayoutParams(surfaceSize, surfaceSize));
        watermarkView = (ImageView) root.findViewById(R.id.watermark_image_view);
        borderView = (ImageView) root.findViewById(R.id.camerapreview_border);
        borderView.setVisibility(getResources().getBoolean(R.bool.camera_preview_border_visible)
                ? View.VISIBLE : View.GONE);

        // Filter scroller
        filterScroll = (HorizontalScrollView) root.findViewById(R.id.horizontal_scroll_view);
        placeholderView = (ImageView) root.findViewById(R.id.capture_placeholder);
        // Uses a rounded black background when the border is shown, and plain black otherwise.
        placeholderView.setBackgroundResource(getResources().getBoolean(R.bool.camera_preview_border_visible)
                ? R.drawable.rounded_inside_corners_black : R.color.black);
        // prepare buttons
        retakeButton = (Button) root.findViewById(R.id.retake_button);
        uploadButton = (Button) root.findViewById(R.id.upload_button);
        retakeButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));
        uploadButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));

        setButtonsVisible(true, false);

        setHasOptionsMenu(true);
        setActionBarTitle(getString(R.string.photo));
        getActionBar().show();

        // Find out watermark
        if (watermarkBitmap == null || watermarkBitmap.isRecycled())
            watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);

        //button listener
        buttonListener = new CaptureClickListener(this);

        //clear button listeners
        retakeButton.setOnClickListener(null);
        // Clears the listeners so the buttons do nothing until enabled. A view recreated on the GL
        // path then cannot retake or upload before filters are ready.
        uploadButton.setOnClickListener(null);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The check runs on every view creation, so a returning user gets a fresh filter load.
        if (isGlSupported()) {

            // An earlier task is cancelled only when filtersLoading is set. cancel(false) does not
            // interrupt the running work.
            if (filterTask != null && filtersLoading) {
                filterTask.cancel(false);
                filterTask = null;
                filtersLoading = false;
            }
            // A new task is created each time, because an AsyncTask can run only once.
            filterTask = new FilterLoadTask(this);
            // From Honeycomb, execute uses a serial executor, so the thread pool lets this run
            // alongside other tasks such as PhotoUploadTask.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                filterTask.execute((Void[]) null);
            else
                filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        } else {
            filterScroll.setVisibility(View.GONE);
            glPreview.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
            captureView.setVisibility(View.VISIBLE);
            // Requires setPhoto to have run, since originalBitmap is shown directly here.
            captureView.setImageBitmap(originalBitmap);
            // set a renderer on the hidden gl surface on older platforms
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                glPreview.setRenderer(new EmptyRenderer(this));

            // enable buttons
            retakeButton.setOnClickListener(buttonListener);
            // On this path nothing needs to load, so both buttons work at once.
            uploadButton.setOnClickListener(buttonListener);
        }
    }
}
