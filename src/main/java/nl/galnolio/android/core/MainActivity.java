/*
 * Hosts the app's single content area and swaps screen fragments into it as the navigation bar
 * reports scope changes through onScopeSelected. Each screen fragment is created lazily and kept
 * in a field, and after the activity is recreated those fields are re-pointed at the fragments the
 * FragmentManager restored; initialNavigation tells a fresh start from a restore. showFragment
 * makes each replace of the content area, popAllBackStack and onBackPressed manage the back stack,
 * and savedTimetableFragment lets back from artist details return to the timetable. The activity
 * also holds a bitmap cache, a location client connected between onStart and onStop, and dialogs
 * that fragments can raise.
 */
package nl.galnolio.android.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.galnolio.android.core.components.navigationbar.FragmentSelectionListener;
import nl.galnolio.android.core.components.navigationbar.NavigationBarFragment;
import nl.galnolio.android.core.db.models.Filter;
import nl.galnolio.android.core.fragments.AboutAppFragment;
import nl.galnolio.android.core.fragments.AppSettingsFragment;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.artists.ArtistDetailsFragment;
import nl.galnolio.android.core.fragments.artists.ArtistFullBioFragment;
import nl.galnolio.android.core.fragments.artists.ArtistsFragment;
import nl.galnolio.android.core.fragments.artists.PerformanceDetailsFragment;
import nl.galnolio.android.core.fragments.festifalInfo.FestivalInfoDetailFragment;
import nl.galnolio.android.core.fragments.festifalInfo.FestivalInfoFragment;
import nl.galnolio.android.core.fragments.foods.FoodFragment;
import nl.galnolio.android.core.fragments.foods.FoodsFragment;
import nl.galnolio.android.core.fragments.map.MapFragment;
import nl.galnolio.android.core.fragments.map.PlaceFragment;
import nl.galnolio.android.core.fragments.news.NewsDetailFragment;
import nl.galnolio.android.core.fragments.news.NewsListFragment;
import nl.galnolio.android.core.fragments.news.VideoReleaser;
import nl.galnolio.android.core.fragments.photos.PhotoBoothFragment;
import nl.galnolio.android.core.fragments.photos.PhotoCameraFragment;
import nl.galnolio.android.core.fragments.photos.PhotoGalleryFragment;
import nl.galnolio.android.core.fragments.timetable.LandscapeTimetableFragment;
import nl.galnolio.android.core.fragments.timetable.TimetablePagerFragment;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.TypefaceHelper;
import nl.galnolio.android.core.utils.network.ApiClient;
import nl.galnolio.android.core.utils.network.NetworkStateListener;
import nl.galnolio.android.core.utils.reminder.FinishActivityReceiver;

/**
 * Acts as its own click listener for the gallery and new-photo buttons, as the Play services
 * connection callback for its LocationClient, and as the navigation bar's selection listener.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        FragmentSelectionListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created and added in onCreate on a fresh start, or taken back from the FragmentManager when
     * the activity is restored.
     */
    private NavigationBarFragment navigationBarFragment;

    /**
     * One kept instance per screen; each getter creates its fragment on first use, and
     * onScopeSelected may swap a field for the instance the FragmentManager restored.
     */
    private TimetablePagerFragment timetableFragment;
    private LandscapeTimetableFragment landscapeTimetableFragment;
    private MapFragment mapFragment;
    private PlaceFragment mapDetailFragment;
    private PhotoBoothFragment photosFragment;
    private ArtistsFragment artistListFragment;
    private PerformanceDetailsFragment performanceDetailsFragment;
    private ArtistDetailsFragment artistDetailsFragment;
    private ArtistFullBioFragment artistFullBioFragment;
    private NewsDetailFragment newsDetailsFragment;
    private NewsListFragment newsFragment;
    private FestivalInfoFragment festivalInfoFragment;
    private FestivalInfoDetailFragment festivalInfoDetailFragment;
    private FoodsFragment foodDrinksFragment;
    private FoodFragment foodFragment;
    private AppSettingsFragment appSettingsFragment;
    private AboutAppFragment aboutFragment;

    /**
     * The timetable fragment (pager in portrait, landscape otherwise) chosen by the last
     * "time_table" selection. Every scope selection first resets it to null, and onBackPressed
     * uses it to leave artist details.
     */
    private BaseFilterFragment savedTimetableFragment;

    private ActionBar actionBar;
    private TextView titleView;
    /**
     * Set to true by onBackPressed whenever the back stack is not empty and reset to false in
     * onCreate; other code reads it through isSkipBackStackPop.
     */
    private boolean skipBackStackPop;
    private ImageButton filterButton;

    /**
     * Looked up lazily in getCustomMenu and emptied by every showFragment call.
     */
    private RadioGroup customMenu;

    /**
     * connected follows the client's callbacks: true after onConnected, false after onDisconnected
     * or onConnectionFailed.
     */
    private LocationClient locationClient;
    private Location lastLocation;
    private boolean connected;

    private MenuItem searchMenuItem;
    private MenuItem locationMenuItem;
    private MenuItem infoMenuItem;

    /**
     * Keys map to bitmaps, and the size limit is counted in kilobytes, matching sizeOf in
     * initImageCache.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Pixel size of the default display, read once in onCreate through readScreenMetrics.
     */
    private int screenWidth;
    private int screenHeight;
    private int actionBarHeight;
    /**
     * False only after a restore (savedInstanceState not null), until the first onScopeSelected
     * sets it back to true.
     */
    private boolean initialNavigation = true;

    private HashMap<String, List<Filter>> filtersByKey = new HashMap<String, List<Filter>>();
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private FinishActivityReceiver clearTaskReceiver = new FinishActivityReceiver();

    private FoodsFragment getFoodDrinksFragment() {
        if (foodDrinksFragment == null) {
            foodDrinksFragment = new FoodsFragment();
        }
        return foodDrinksFragment;
    }

    private void readScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * The custom action bar view is set before titleView and filterButton are looked up with
     * findViewById.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        titleView = (TextView) findViewById(R.id.action_bar_title);
        filterButton = (ImageButton) findViewById(R.id.filter_button);
        titleView.setTypeface(FestivalApp.getTypefaceHelper()
                .getTypeface(TypefaceHelper.TextPlace.ACTION_BAR_TITLE));
        // Read during onCreate, as part of this setup.
        actionBarHeight = actionBar.getHeight();
    }

    /**
     * Navigates from extras put on the launching intent. A performance id with an artist id opens
     * artist details for that performance; otherwise a target page of "artist" with an id opens
     * artist details, and any other target page with an id opens a news detail.
     */
    private void handleNotificationIntent() {
        Log.d(TAG, "checkNavigateByNotify");
        String performanceId = getIntent().getStringExtra("extraPerformanceId");
        String artistId = getIntent().getStringExtra("extraArtistId");
        String gcmTargetPage = getIntent().getStringExtra("extraGCMTargetPage");
        String gcmID = getIntent().getStringExtra("extraGCMID");
        if (performanceId != null && artistId != null) {
            // Extras are removed once used, because onScopeSelected calls this method on every
            // selection and would otherwise open the same screen again.
            getIntent().removeExtra("extraPerformanceId");
            getIntent().removeExtra("extraArtistId");
            List<KeyValue> arguments = new ArrayList<KeyValue>();
            arguments.add(new KeyValue("id", artistId));
            arguments.add(new KeyValue("performance_id", performanceId));
            arguments.add(new KeyValue("scope", "from_artist_list"));
            showFragmentWithArguments(getArtistDetailsFragment(), arguments, true);
        } else {
            if (!TextUtils.isEmpty(gcmTargetPage)) {
                getIntent().removeExtra("extraGCMTargetPage");
                getIntent().removeExtra("extraGCMID");
                if (gcmTargetPage.equals("artist")) {
                    if (!TextUtils.isEmpty(gcmID)) {
                        Log.d(TAG, "tpage:" + gcmTargetPage + " id:" + gcmID
                                + " navigate to ArtistDetailsFragment");
                        List<KeyValue> arguments = new ArrayList<KeyValue>();
                        arguments.add(new KeyValue("id", gcmID));
                        // performanceId can be null here. A null value matches none of the
                        // instanceof checks in setFragmentArguments, so performance_id is then
                        // left out.
                        arguments.add(new KeyValue("performance_id", performanceId));
                        arguments.add(new KeyValue("scope", "from_artist_list"));
                        showFragmentWithArguments(getArtistDetailsFragment(), arguments, true);
                    } else {
                        Log.d(TAG, "tpage:" + gcmTargetPage + " id:" + gcmID
                                + " navigate to ArtistListFragment");
                    }
                } else {
                    if (!TextUtils.isEmpty(gcmID)) {
                        Log.d(TAG, "tpage:" + gcmTargetPage + " id:" + gcmID
                                + " navigate to NewsDetailsFragment");
                        List<KeyValue> arguments = new ArrayList<KeyValue>();
                        // News details read their id under "_id", while artist details use "id".
                        arguments.add(new KeyValue("_id", gcmID));
                        showFragmentWithArguments(getNewsDetailsFragment(), arguments, true);
                    } else {
                        Log.d(TAG, "tpage:" + gcmTargetPage + " id:" + gcmID
                                + " navigate to NewsFragment");
                    }
                }
            }
        }
    }

    /**
     * Example: a maxMemory of 64 MB gives 65536 KB, so the cache may hold 8192 KB of bitmaps.
     */
    private void initImageCache() {
        // An eighth of the available memory, in kilobytes
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmap sizes are reported in kilobytes so that they are in the same unit as
                // cacheSize.
                return bitmap.getByteCount() / 1024;
            }

        };
    }

    private void initHockeyApp() {
        net.hockeyapp.android.CrashManager.register(this, getString(R.string.hockey_api_key));
    }

    /**
     * CameraActivity receives the simple class name of the fragment to open under the "fragment"
     * extra.
     */
    private void startCameraActivity(String activeFragment) {
        Log.d(TAG, "startCameraActivity");
        Intent start = new Intent(this, CameraActivity.class);
        start.putExtra("fragment", activeFragment);
        startActivity(start);
        overridePendingTransition(R.anim.modal_fade_in_dialog, R.anim.modal_fade_out_dialog);
    }

    /**
     * Not cancelable, and the single button has a null listener, so the button only closes the
     * dialog.
     */
    public void showLoginAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_connection_title).setMessage(R.string.login_alert_msg).setCancelable(false)
                .setNegativeButton(R.string.login_alert_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showEnableNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.enable_notification_text)
                .setCancelable(false)
                .setPositiveButton(R.string.enable_notification_positive_button,
                        new ConfirmClickListener(this))
                .setNegativeButton(R.string.enable_notification_negative_button, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPullToRefreshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pull_to_refresh_dialog_title)
                .setMessage(R.string.pull_to_refresh_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.pull_to_refresh_dialog_positive_button, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the fragment's arguments from key/value pairs. An attached Bundle is cleared and
     * reused, and setArguments is called only when none was attached, because the support library
     * rejects setArguments once a fragment is active.
     */
    public void setFragmentArguments(Fragment fragment, List<KeyValue> arguments) {
        Bundle args;
        if (fragment.getArguments() != null) {
            args = fragment.getArguments();
            args.clear();
        } else {
            args = new Bundle();
        }

        // Only Integer, String and Boolean values are stored; entries of any other type are
        // dropped.
        for (KeyValue entry : arguments) {
            if (entry.getValue() instanceof Integer) {
                args.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                args.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                args.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
    }

    /**
     * Example: showFragmentWithArguments(getNewsDetailsFragment(), [("_id", "12")], true) replaces
     * the arguments with _id="12", then slides the fragment in on the back stack.
     */
    public void showFragmentWithArguments(Fragment fragment, List<KeyValue> arguments, boolean... addToBackStack) {
        setFragmentArguments(fragment, arguments);
        showFragment(fragment, addToBackStack);
    }

    /**
     * Replaces the content area with the fragment. It is added to the back stack only when the
     * first flag is true; with no flag or false, it fades in and is not back-stacked.
     */
    public void showFragment(Fragment fragment, boolean... addToBackStack) {
        // Posts a HideProgressRunnable to run 300 ms after this call, regardless of when the
        // commit completes.
        new Handler().postDelayed(new HideProgressRunnable(this), 300);
        // Menu views added by the outgoing screen are removed so that the incoming fragment starts
        // with an empty custom menu.
        getCustomMenu().removeAllViews();
        Fragment replaced = getSupportFragmentManager().findFragmentById(R.id.content);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Back-stacked transitions slide in from the right; the last two animations play when the
        // entry is popped, so back slides in from the left.
        if (addToBackStack.length > 0 && addToBackStack[0]) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            transaction.setCustomAnimations(R.anim.modal_fade_in_dialog, R.anim.modal_fade_out_dialog);
        }
        // The outgoing fragment gets its releaseVideo call before it is replaced; onBackPressed
        // does the same on the back path.
        if (replaced instanceof VideoReleaser) {
            ((VideoReleaser) replaced).releaseVideo();
        }
        // The keyboard is hidden when the screen being replaced is the artist list.
        if (replaced instanceof ArtistsFragment) {
            FestivalApp.hideKeyboard(this);
        }
        transaction.replace(R.id.content, fragment);
        if (addToBackStack.length > 0 && addToBackStack[0]) {
            transaction.addToBackStack(String.valueOf(fragment.getId()));
        }
        transaction.commit();
    }

    /**
     * Shows the screen for a navigation scope. On a fresh start, or after the first selection, it
     * clears the back stack and shows that scope's root fragment. After a restore, the "map",
     * "time_table", "news" and "artists_list" scopes keep the restored screen and only re-point
     * the field. "photos", "festivalInfo", "appSettings", "foodDrinks" and "about_app" always
     * reset. Unknown scopes show nothing, but the steps after the branches still run.
     */
    @Override
    public void onScopeSelected(String scope) {
        savedTimetableFragment = null;
        if (scope.equals("map")) {
            if (initialNavigation) {
                popAllBackStack();
                showFragment(getMapFragment());
            } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof MapFragment) {
                mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            }
        } else if (scope.equals("time_table")) {
            // Portrait uses the pager timetable and landscape the landscape timetable; both are
            // remembered in savedTimetableFragment for onBackPressed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                savedTimetableFragment = getTimetableFragment();
                // After a restore with back-stack entries, the restored artist detail or full bio
                // stays on screen and the field is pointed at it, so later getter calls return the
                // visible instance.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !initialNavigation) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistDetailsFragment) {
                        artistDetailsFragment = (ArtistDetailsFragment) getSupportFragmentManager().findFragmentById(
                                R.id.content);
                    } else {
                        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistFullBioFragment) {
                            artistFullBioFragment = (ArtistFullBioFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.content);
                        }
                    }
                } else {
                    popAllBackStack();
                    showFragment(getTimetableFragment());
                }
            } else {
                savedTimetableFragment = getLandscapeTimetableFragment();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !initialNavigation) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistDetailsFragment) {
                        artistDetailsFragment = (ArtistDetailsFragment) getSupportFragmentManager().findFragmentById(
                                R.id.content);
                    } else {
                        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistFullBioFragment) {
                            artistFullBioFragment = (ArtistFullBioFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.content);
                        }
                    }
                } else {
                    popAllBackStack();
                    showFragment(getLandscapeTimetableFragment());
                }
            }
        } else if (scope.equals("photos")) {
            popAllBackStack();
            showFragment(getPhotosFragment());
        } else if (scope.equals("news")) {
            if (initialNavigation) {
                popAllBackStack();
                showFragment(getNewsFragment());
            } else {
                // After a restore with back-stack entries, only a visible news detail is re-bound;
                // with an empty back stack, the content fragment is cast to NewsListFragment.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsDetailFragment) {
                        newsDetailsFragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(
                                R.id.content);
                    }
                } else {
                    newsFragment = (NewsListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content);
                }
            }
        } else if (scope.equals("artists_list")) {
            if (initialNavigation) {
                popAllBackStack();
                showFragment(getArtistListFragment());
            } else {
                // Mirrors the news case: a restored detail or full bio is re-bound, or the content
                // fragment is taken as the artist list.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistDetailsFragment) {
                        artistDetailsFragment = (ArtistDetailsFragment) getSupportFragmentManager().findFragmentById(
                                R.id.content);
                    } else {
                        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistFullBioFragment) {
                            artistFullBioFragment = (ArtistFullBioFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.content);
                        }
                    }
                } else {
                    artistListFragment = (ArtistsFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content);
                }
            }
        } else if (scope.equals("festivalInfo")) {
            popAllBackStack();
            showFragment(getFestivalInfoFragment());
        } else if (scope.equals("appSettings")) {
            popAllBackStack();
            showFragment(getAppSettingsFragment());
        } else if (scope.equals("foodDrinks")) {
            popAllBackStack();
            showFragment(getFoodDrinksFragment());
        } else if (scope.equals("about_app")) {
            popAllBackStack();
            showFragment(getAboutFragment());
        }
        // Set true after every selection, so the restore branches above apply only to the first
        // selection after recreation.
        initialNavigation = true;
        getNavigationBarFragment().updateSelection(scope);
        // Runs after each selection, so a pending notification target opens on top of the scope
        // just shown.
        handleNotificationIntent();
    }

    /**
     * The first bitmap stored under a key is kept; later bitmaps for the same key are ignored
     * while it stays cached.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Starts a news sync from the stored sync point, with a SyncInfoListener wrapping the caller's
     * listener. With no network the listener hears onLoadingError, as after a failed sync.
     */
    public void fetchData(NetworkStateListener listener) {
        if (ApiClient.isNetworkAvailable()) {
            ApiClient.syncNews(new SyncInfoListener(this, listener), SettingsStore.getSyncInfoSince());
        } else {
            listener.onLoadingError();
        }
    }

    public void setSkipBackStackPop(boolean skipBackStackPop) {
        this.skipBackStackPop = skipBackStackPop;
    }

    public boolean isSkipBackStackPop() {
        return skipBackStackPop;
    }

    public NavigationBarFragment getNavigationBarFragment() {
        if (navigationBarFragment == null) {
            navigationBarFragment = new NavigationBarFragment();
        }
        return navigationBarFragment;
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns null when the key is not cached or has been evicted.
     */
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public TimetablePagerFragment getTimetableFragment() {
        if (timetableFragment == null) {
            timetableFragment = new TimetablePagerFragment();
        }
        return timetableFragment;
    }

    public LandscapeTimetableFragment getLandscapeTimetableFragment() {
        if (landscapeTimetableFragment == null) {
            landscapeTimetableFragment = new LandscapeTimetableFragment();
        }
        return landscapeTimetableFragment;
    }

    public MapFragment getMapFragment() {
        if (mapFragment == null) {
            mapFragment = new MapFragment();
        }
        return mapFragment;
    }

    public PlaceFragment getMapDetailFragment() {
        if (mapDetailFragment == null) {
            mapDetailFragment = new PlaceFragment();
        }
        return mapDetailFragment;
    }

    public NewsListFragment getNewsFragment() {
        if (newsFragment == null) {
            newsFragment = new NewsListFragment();
        }
        return newsFragment;
    }

    public PhotoBoothFragment getPhotosFragment() {
        if (photosFragment == null) {
            photosFragment = new PhotoBoothFragment();
        }
        return photosFragment;
    }

    public AppSettingsFragment getAppSettingsFragment() {
        if (appSettingsFragment == null) {
            appSettingsFragment = new AppSettingsFragment();
        }
        return appSettingsFragment;
    }

    public ArtistsFragment getArtistListFragment() {
        if (artistListFragment == null) {
            artistListFragment = new ArtistsFragment();
        }
        return artistListFragment;
    }

    public PerformanceDetailsFragment getPerformanceDetailsFragment() {
        if (performanceDetailsFragment == null) {
            performanceDetailsFragment = new PerformanceDetailsFragment();
        }
        return performanceDetailsFragment;
    }

    public ArtistDetailsFragment getArtistDetailsFragment() {
        if (artistDetailsFragment == null) {
            artistDetailsFragment = new ArtistDetailsFragment();
        }
        return artistDetailsFragment;
    }

    public ArtistFullBioFragment getArtistFullBioFragment() {
        if (artistFullBioFragment == null) {
            artistFullBioFragment = new ArtistFullBioFragment();
        }
        return artistFullBioFragment;
    }

    public NewsDetailFragment getNewsDetailsFragment() {
        if (newsDetailsFragment == null) {
            newsDetailsFragment = new NewsDetailFragment();
        }
        return newsDetailsFragment;
    }

    public FestivalInfoFragment getFestivalInfoFragment() {
        if (festivalInfoFragment == null) {
            festivalInfoFragment = new FestivalInfoFragment();
        }
        return festivalInfoFragment;
    }

    /**
     * When artist details are on screen over a back stack and a timetable was selected, back
     * clears the stack and shows that timetable again without stacking it. Otherwise, settings are
     * saved and video fragments release their video before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setSkipBackStackPop(true);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && savedTimetableFragment != null
                && getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistDetailsFragment) {
            popAllBackStack();
            showFragment(savedTimetableFragment);
        } else {
            if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ArtistDetailsFragment) {
                super.onBackPressed();
            } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof AppSettingsFragment) {
                ((AppSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content)).saveSettings();
                super.onBackPressed();
            } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof VideoReleaser) {
                ((VideoReleaser) getSupportFragmentManager().findFragmentById(R.id.content)).releaseVideo();
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the gallery and new-photo buttons are handled; each opens CameraActivity on a
        // different fragment.
        int id = v.getId();
        if (id == R.id.gallery) {
            startCameraActivity(PhotoGalleryFragment.class.getSimpleName());
        } else if (id == R.id.new_photo) {
            startCameraActivity(PhotoCameraFragment.class.getSimpleName());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSkipBackStackPop(false);
        if (savedInstanceState == null) {
            initialNavigation = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_bar, getNavigationBarFragment()).commit();
        } else {
            initialNavigation = false;
            navigationBarFragment = (NavigationBarFragment) getSupportFragmentManager().findFragmentById(
                    R.id.navigation_bar);
        }

        // The activity is both the connection and the failure callback. connected stays false
        // until onConnected runs after connect() in onStart.
        locationClient = new LocationClient(this, this, this);
        connected = false;

        getNavigationBarFragment().setSelectionListener(this);

        initActionBar();
        initImageCache();
        readScreenMetrics();
        initHockeyApp();

        // Matches the unregisterReceiver call in onDestroy.
        registerReceiver(clearTaskReceiver, new IntentFilter("nl.galnolio.android.core.FLAG_ACTIVITY_CLEAR_TASK"));
        // The pull-to-refresh hint is shown on the first opening only, and the flag is cleared
        // right after.
        if (SettingsStore.isInitialOpening()) {
            showPullToRefreshDialog();
            SettingsStore.setInitialOpening(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        locationMenuItem = menu.findItem(R.id.action_location);
        locationMenuItem.setVisible(false);
        infoMenuItem = menu.findItem(R.id.action_info);
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(clearTaskReceiver);
    }

    @Override
    public void onDisconnected() {
        connected = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        com.flurry.android.FlurryAgent.onStartSession(this, FestivalApp.flurryApiKey);
        locationClient.connect();
    }

    @Override
    protected void onStop() {
        locationClient.disconnect();
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
    }

    public FoodFragment getFoodFragment() {
        if (foodFragment == null) {
            foodFragment = new FoodFragment();
        }
        return foodFragment;
    }

    public FestivalInfoDetailFragment getFestivalInfoDetailFragment() {
        if (festivalInfoDetailFragment == null) {
            festivalInfoDetailFragment = new FestivalInfoDetailFragment();
        }
        return festivalInfoDetailFragment;
    }

    public AboutAppFragment getAboutFragment() {
        if (aboutFragment == null) {
            aboutFragment = new AboutAppFragment();
        }
        return aboutFragment;
    }

    /**
     * Looked up on first use and then kept.
     */
    public RadioGroup getCustomMenu() {
        if (customMenu == null) {
            customMenu = (RadioGroup) findViewById(R.id.custom_menu);
        }
        return customMenu;
    }

    /**
     * Asks the client only while connected; otherwise returns the last value read, which is null
     * if none was ever read.
     */
    public Location getLastLocation() {
        if (connected) {
            lastLocation = locationClient.getLastLocation();
        }
        return lastLocation;
    }

    /**
     * popBackStack is asynchronous, so the entry count stays the same during the loop and one pop
     * is queued per entry. Example: 3 entries queue 3 pops, which run when control returns to the
     * event loop.
     */
    public void popAllBackStack() {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public ImageButton getFilterButton() {
        return filterButton;
    }

    /**
     * Looked up on every call; it is not kept in a field.
     */
    public View getBottomView() {
        return findViewById(R.id.bottom_view);
    }

    public void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_text)
                .setCancelable(false)
                .setPositiveButton(R.string.login_alert_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
