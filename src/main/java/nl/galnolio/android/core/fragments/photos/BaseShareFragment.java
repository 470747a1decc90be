/*
 * Shared base for photo screens that share to Facebook and Twitter and move between the photo
 * fragments of the host CameraActivity. onCreate builds a UiLifecycleHelper around a
 * SessionStatusCallback, and each later lifecycle method and activity result is forwarded to it,
 * so the helper must exist before those calls. Session changes reach onSessionStateChanged, which
 * keeps the loggedIn flag. On resume, a logged-in user not yet registered triggers
 * fetchUserProfile, whose ProfileRequestCallback registers the account with the app's API. A
 * Facebook share that first needs a login waits in pendingShare and is replayed as a feed dialog
 * on the next resume once the session is open.
 */
package nl.galnolio.android.core.fragments.photos;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

import nl.galnolio.android.core.CameraActivity;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.InfoDialogFragment;
import nl.galnolio.android.core.fragments.InstallTwitterClickListener;
import nl.galnolio.android.core.utils.ImageUtils;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.KeyValue;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.ShareText;

public abstract class BaseShareFragment extends Fragment {
    /**
     * Log tag also used by the callback classes of this package.
     */
    final static String TAG = BaseShareFragment.class.getSimpleName();

    /**
     * Seeded from the stored Facebook login setting in onCreate, then kept by
     * onSessionStateChanged; onResume reads it to decide whether to fetch and register the
     * profile. It differs from isLoggedIn, which asks the live session instead.
     */
    private boolean loggedIn;
    /**
     * Assigned only in onCreate and fed every later lifecycle call and activity result of this
     * fragment.
     */
    private UiLifecycleHelper lifecycleHelper;

    /**
     * Built at field initialisation so it already exists when onCreate hands it to the helper; it
     * routes every session state change to onSessionStateChanged.
     */
    private Session.StatusCallback sessionCallback = new SessionStatusCallback(this);

    /**
     * Share waiting for a login: set when shareOnFacebook has to start one, consumed in onResume
     * once the session is open, and dropped when the session closes.
     */
    private InfoRecord pendingShare;

    /**
     * Passed to InfoDialogFragment when the info action is chosen; a subclass may return null.
     */
    public abstract String getScreenName();

    /**
     * The callback keeps this session so it can ignore the reply if another session has become
     * active by the time it arrives.
     */
    private void fetchUserProfile(Session session) {
        Request meRequest = Request.newMeRequest(session, new ProfileRequestCallback(this, session));
        meRequest.executeAsync();
    }

    /**
     * Reads the live active session rather than the cached loggedIn flag.
     */
    public boolean isLoggedIn() {
        return Session.getActiveSession().getState().isOpened();
    }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
              super.onActivityResult(requestCode, resultCode, data);
              // Forwarding lets the helper finish a login started by the LoginButton, which
              // reports back to this fragment, and match the result of a tracked share dialog
              // call.
              lifecycleHelper.onActivityResult(requestCode, resultCode, data);
          }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login flag is read before the helper exists; the helper then receives the saved
        // state in its own onCreate.
        loggedIn = SettingsStore.isLoginFacebook();
        lifecycleHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the info dialog titled from the host's title view; the item still goes to super,
        // so this branch does not itself mark it as consumed.
        if (item.getItemId() == nl.galnolio.android.core.R.id.action_info) {
            InfoDialogFragment.newInstance(getScreenName(), getCameraActivity().getTitleView().getText().toString())
                    .show(getCameraActivity().getSupportFragmentManager(), InfoDialogFragment.TAG);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        lifecycleHelper.onPause();
    };

    @Override
    public void onResume() {
        super.onResume();

        // Replays the state of an open or closed session so loggedIn and pendingShare match it; a
        // session in any other state is left to the status callback.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChanged(session, session.getState(), null);
        }

        // Runs once per login: ProfileRegistrationCallback sets the registered flag on success and
        // onSessionStateChanged clears it when the session closes.
        if (loggedIn && !SettingsStore.isFacebookRegistered()) {
            fetchUserProfile(Session.getActiveSession());
        }

        // The pending share is shown only after the helper has resumed and only if the session is
        // really open, then cleared so it appears at most once.
        lifecycleHelper.onResume();
        if (isLoggedIn()&&pendingShare!=null){
            showFeedDialog(pendingShare);
            pendingShare=null;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState(outState);
    };


    protected Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // The same size is used for width and height.
        return ImageUtils.scale(bitmap, size, size);
    }


    protected ActionBar getActionBar() {
        // This and the navigation helpers below cast the host to CameraActivity, so any other host
        // fails with a ClassCastException.
        return ((CameraActivity) getActivity()).getSupportActionBar();
    }

    protected void addFragmentWithItems(Fragment f, List<KeyValue> items, boolean... animation) {
        ((CameraActivity) getActivity()).showFragmentWithArguments(f, items, animation);
    }

    protected void addFragment(Fragment f, boolean... animation) {
        ((CameraActivity) getActivity()).showFragment(f, animation);
    }

    /**
     * Facebook methods
     */
    protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // Only opened and closed states change anything; on close the pending share is dropped and
        // the registered flag cleared, so the next login registers the profile again. The
        // exception argument is not read.
        if (state.isOpened()) {
            Log.i(TAG,"Logged in...");
            loggedIn = true;
        } else if (state.isClosed()) {
            Log.i(TAG,"Logged out...");
            loggedIn = false;
            pendingShare = null;
            SettingsStore.setFacebookRegistered(false);
        }
    }

    public void setActionBarTitle(String title) {
        ((CameraActivity) getActivity()).setActionBarTitle(title);
    }

    protected void shareOnFacebook(InfoRecord infoRecord) {
        // Three paths: the native share dialog when it can be presented, otherwise a login with
        // the share parked for onResume when no session is open, otherwise the web feed dialog.
        // Only non-null record fields are set; a record with a link and a name but no caption or
        // description fills just those two.
        if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder shareBuilder = new FacebookDialog.ShareDialogBuilder(getActivity());
            if (infoRecord.getLink()!=null){
                shareBuilder.setLink(infoRecord.getLink());
            }
            if (infoRecord.getDescription()!=null){
                shareBuilder.setDescription(infoRecord.getDescription());
            }
            if (infoRecord.getCaption()!=null){
                shareBuilder.setCaption(infoRecord.getCaption());
            }
            if (infoRecord.getName()!=null){
                shareBuilder.setName(infoRecord.getName());
            }

            // Tracking the call lets the helper match the result that later arrives through
            // onActivityResult.
            lifecycleHelper.trackPendingDialogCall(shareBuilder.build()
                    .present());
            FestivalApp.sendEvent("UI",
                    "onClick",infoRecord.getEventLabel());
            // Keys for Analytics
            // shareOnFacebook - new photo:{NAME}
        } else if (!isLoggedIn()) {
            pendingShare = infoRecord;
            // A LoginButton that is never added to the layout is clicked in code to start the
            // login; setFragment sends its result to this fragment, and onResume then shows the
            // parked share.
            LoginButton loginButton = new LoginButton(getActivity());
            loginButton.setReadPermissions(Arrays.asList("user_likes",
                    "user_status", "email", "read_friendlists"));
            loginButton.setFragment(this);
            loginButton.performClick();
        } else {
            showFeedDialog(infoRecord);
        }
    }

    private void showFeedDialog(InfoRecord infoRecord) {
        // Fills the feed parameters link, description, caption and name from the non-null record
        // fields, bound to the active session; FeedDialogCallback only logs the outcome, and the
        // analytics event is sent when the dialog opens, not when a post succeeds.
        Bundle params = new Bundle();
        if (infoRecord.getLink()!=null){
            params.putString("link", infoRecord.getLink());
        }
        if (infoRecord.getDescription()!=null){
            params.putString("description", infoRecord.getDescription());
        }
        if (infoRecord.getCaption()!=null){
            params.putString("caption", infoRecord.getCaption());
        }
        if (infoRecord.getName()!=null){
            params.putString("name", infoRecord.getName());
        }
        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(getActivity(),
                Session.getActiveSession(), params).setOnCompleteListener(new FeedDialogCallback(this))
                .build();

        feedDialog.show();

        FestivalApp.sendEvent("UI",
                "onClick",infoRecord.getEventLabel());
    }

    protected void shareOnTwitter(ShareText shareText) {
        // A plain-text ACTION_SEND limited to the Twitter app package; if nothing resolves it, an
        // alert is shown whose positive button is handled by InstallTwitterClickListener. The
        // analytics event is sent only when the chooser starts.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText.getText());
        intent.setPackage("com.twitter.android");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (FestivalApp.isIntentResolvable(getActivity(), intent)) {
            getActivity().startActivity(Intent.createChooser(intent, "Share on twitter"));
            FestivalApp.sendEvent("UI",
                    "onClick",shareText.getLabel());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(nl.galnolio.android.core.R.string.twitter_install_msg))
                    .setTitle(nl.galnolio.android.core.R.string.app_name)
                    .setPositiveButton(nl.galnolio.android.core.R.string.login_alert_ok, new InstallTwitterClickListener(this))
                    .setNegativeButton(nl.galnolio.android.core.R.string.login_alert_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected void setButtonsVisible(boolean left, boolean right) {
        // GONE rather than INVISIBLE, so a hidden button takes no space. The action bar must have
        // a custom view holding both button ids.
        if (left) {
            getActionBar().getCustomView().findViewById(nl.galnolio.android.core.R.id.button1).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(nl.galnolio.android.core.R.id.button1).setVisibility(View.GONE);
        }
        if (right) {
            getActionBar().getCustomView().findViewById(nl.galnolio.android.core.R.id.button2).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(nl.galnolio.android.core.R.id.button2).setVisibility(View.GONE);
        }
    }

    protected CameraActivity getCameraActivity() {
        // The getters below look fragments up on the host activity instead of creating them.
        return (CameraActivity)getActivity();
    }

    protected PhotoCameraFragment getPhotoCameraFragment() {
        return getCameraActivity().getPhotoCameraFragment();
    }

    protected PhotoPagerFragment getPagerFragment() {
        return getCameraActivity().getPhotoPagerFragment();
    }

    protected UploadSuccessFragment getUploadFragment() {
        return getCameraActivity().getUploadSuccessFragment();
    }

    protected CaptureFragment getPreviewFragment() {
        return getCameraActivity().getPreviewFragment();
    }

    protected PhotoGalleryFragment getPhotoGalleryFragment() {
        return getCameraActivity().getPhotoGalleryFragment();
    }
}
