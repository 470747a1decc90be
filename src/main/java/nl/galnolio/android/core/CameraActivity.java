/*
 * Swaps the photo screens in and out of one content container, using fade animations and an
 * optional back-stack entry for each swap. Each photo fragment is created on first request and
 * cached on the activity, so later navigation reuses the same instance and its state. On creation
 * the activity reads the screen size, installs a custom action bar, and shows the camera or
 * gallery screen named by the launching intent. Start/stop, resume/pause and create/destroy each
 * pair calls into app-wide state: an analytics session, the app's active flag and a broadcast
 * receiver.
 */
package nl.galnolio.android.core;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import nl.galnolio.android.core.fragments.photos.CaptureFragment;
import nl.galnolio.android.core.fragments.photos.PhotoCameraFragment;
import nl.galnolio.android.core.fragments.photos.PhotoGalleryFragment;
import nl.galnolio.android.core.fragments.photos.PhotoPagerFragment;
import nl.galnolio.android.core.fragments.photos.UploadSuccessFragment;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.reminder.FinishActivityReceiver;

/**
 * Hosts the photo fragments and sets up the action bar.
 */
public class CameraActivity extends ActionBarActivity {
	public static final String TAG = CameraActivity.class.getSimpleName();
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private FinishActivityReceiver clearTaskReceiver = new FinishActivityReceiver();
	/**
	 * Fragment caches, each filled by its getter on first call and then kept for the activity's
	 * lifetime.
	 */
	private PhotoCameraFragment photoCameraFragment;
	private CaptureFragment previewFragment;
	private PhotoGalleryFragment photoGalleryFragment;
	private UploadSuccessFragment uploadSuccessFragment;
	private PhotoPagerFragment photoPagerFragment;
	private ActionBar actionBar;
	private TextView titleView;
	private ImageButton filterButton;
	/**
	 * Filled by readScreenMetrics in onCreate; only the width has a getter.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * The title and filter views are looked up after setCustomView, so they come from the inflated
	 * action_bar layout. The filter button starts hidden on these screens.
	 */
	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_background));
		titleView = (TextView) findViewById(R.id.action_bar_title);
		filterButton = (ImageButton) findViewById(R.id.filter_button);
		filterButton.setVisibility(View.GONE);

		titleView.setTypeface(FestivalApp
				.getTypefaceHelper()
				.getTypeface(
						nl.galnolio.android.core.utils.TypefaceHelper.TextPlace.ACTION_BAR_TITLE));
	}

	private void readScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	/**
	 * Creates the fragment on first call and returns that same instance on every later call.
	 */
	public PhotoCameraFragment getPhotoCameraFragment() {
		if (photoCameraFragment == null)
			photoCameraFragment = new PhotoCameraFragment();

		return photoCameraFragment;
	}

	/**
	 * Copies only Integer and String values; other value types are skipped. For example, [("id",
	 * 5), ("name", "a"), ("flag", true)] gives a bundle holding id=5 and name=a. An existing
	 * bundle is cleared and refilled in place, so stale keys don't linger. With duplicate keys,
	 * the later put wins.
	 */
	public void attachArguments(Fragment fragment, List<KeyValue> argList) {
		Bundle arguments = null;

		if (fragment.getArguments() != null) {
			arguments = fragment.getArguments();
			arguments.clear();
		} else {
			arguments = new Bundle();
		}

		for (KeyValue item : argList) {
			if (item.getValue() instanceof Integer) {
				arguments.putInt(item.getKey(), (Integer) item.getValue());
			} else if (item.getValue() instanceof String) {
				arguments.putString(item.getKey(), (String) item.getValue());
			}
		}

		// Only a newly created bundle needs attaching; a reused one already belongs to the
		// fragment.
		if (fragment.getArguments() == null) {
			fragment.setArguments(arguments);
		}
	}

	public void showFragmentWithArguments(Fragment fragment, List<KeyValue> argList,
			boolean... addToBackStack) {
		// Arguments go in before the transaction, so the fragment can read them when it is
		// created.
		attachArguments(fragment, argList);
		showFragment(fragment, addToBackStack);
	}

	/**
	 * Replaces whatever occupies the content container. Only the first optional flag is read. If
	 * it is omitted or false, no back-stack entry is made, so Back won't return to the replaced
	 * fragment. If it is true, Back restores the replaced fragment.
	 */
	public void showFragment(Fragment fragment, boolean... addToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(R.anim.modal_fade_in_dialog, R.anim.modal_fade_out_dialog);

		transaction.replace(R.id.content, fragment);

		if (addToBackStack.length > 0) {
			if (addToBackStack[0])
				transaction.addToBackStack(String.valueOf(fragment.getId()));
		}

		// commit schedules the transaction on the main thread rather than running it immediately.
		transaction.commit();
	}

	/**
	 * titleView is set by setupActionBar, so this works only after onCreate.
	 */
	public void setActionBarTitle(String title) {
		titleView.setText(title);
	}

	public PhotoGalleryFragment getPhotoGalleryFragment() {
		if (photoGalleryFragment == null) {
			photoGalleryFragment = new PhotoGalleryFragment();
		}
		return photoGalleryFragment;
	}

	public CaptureFragment getPreviewFragment() {
		if (previewFragment == null) {
			previewFragment = new CaptureFragment();
		}
		return previewFragment;
	}

	public UploadSuccessFragment getUploadSuccessFragment() {
		if (uploadSuccessFragment == null) {
			uploadSuccessFragment = new UploadSuccessFragment();
		}
		return uploadSuccessFragment;
	}
	
	public PhotoPagerFragment getPhotoPagerFragment(){
		if(photoPagerFragment ==null){
			photoPagerFragment = new PhotoPagerFragment();
		}
		return photoPagerFragment;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public void onBackPressed() {
		// When the upload-success screen is showing, its image file is deleted before the normal
		// Back handling pops the stack or finishes.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content);
		if(frag instanceof UploadSuccessFragment)
			this.getUploadSuccessFragment().deleteImageFile();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readScreenMetrics();
		setContentView(R.layout.activity_camera);
		getSupportActionBar().hide();
		setupActionBar();

		// The extra holds a fragment's simple class name. Only the camera and gallery names are
		// recognised; a missing, empty or unknown value leaves the container empty.
		String defaultFragment = getIntent().getStringExtra("fragment");
		if (!TextUtils.isEmpty(defaultFragment)) {
			if (defaultFragment.equals(PhotoCameraFragment.class.getSimpleName())) {
				showFragment(getPhotoCameraFragment(), false);
			} else if (defaultFragment.equals(PhotoGalleryFragment.class.getSimpleName())) {
				// reset() runs first because the cached gallery instance is reused across visits.
				getPhotoGalleryFragment().reset();
				showFragment(getPhotoGalleryFragment(), false);
			}
		}

		registerReceiver(clearTaskReceiver, new IntentFilter("nl.galnolio.android.core.FLAG_ACTIVITY_CLEAR_TASK"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared main menu and hides its search, location and done items on this
		// screen.
		getMenuInflater().inflate(R.menu.main, menu);

		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_location).setVisible(false);
		menu.findItem(R.id.action_done).setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clearTaskReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps FestivalApp.isActive() in step with whether this activity is in the foreground.
		FestivalApp.setActive(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FestivalApp.setActive(true);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // The session opened here is closed in onStop. The key is loaded by FestivalApp.onCreate.
	    FlurryAgent.onStartSession(this, FestivalApp.flurryApiKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
