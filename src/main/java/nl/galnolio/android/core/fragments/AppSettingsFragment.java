/*
 * Settings screen with checkboxes for push notifications, alerts, Facebook login and Spotify
 * login. onCreateView binds the views and the Facebook login button; onActivityCreated then
 * restores stored values and attaches listeners. Push registration runs from registerForPush
 * through GcmRegisterTask, which gets a GCM id in the background, and then through
 * GcmRegisterCallback, which stores the id once the backend accepts it. The gcm and registrationId
 * fields are shared with those helper classes, and gcm must be set in onActivityCreated before any
 * registration starts. saveSettings copies the current checkbox states back to SettingsStore.
 */
package nl.galnolio.android.core.fragments;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class AppSettingsFragment extends BaseFilterFragment {

  /**
   * The helper classes in this package also log with this tag.
   */
  static final String logTag = AppSettingsFragment.class.getSimpleName();
  private CheckBox pushCheckBox;
  /**
   * alertsCheckBox is package-private so that AlertsCheckedListener can read it;
   * facebookLoginButton is package-private for LoginButtonClickListener.
   */
  CheckBox alertsCheckBox;
  private CheckBox facebookCheckBox;
  private CheckBox spotifyCheckBox;
  LoginButton facebookLoginButton;
  private View facebookOverlay;


  /**
   * GcmRegisterTask writes this on a background thread; onPostExecute and GcmRegisterCallback read
   * it later on the main thread.
   */
  String registrationId;
  GoogleCloudMessaging gcm;

  /**
   * Saves the id together with the current app version code.
   */
  final void storeRegistrationId(String registrationId) {
    SettingsStore.setGcmRegistrationId(registrationId);
    SettingsStore.setAppVersion(FestivalApp.getVersionCode());
  }

  final void registerForPush() {
    // executeOnExecutor is only available from Honeycomb on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // The thread pool keeps registration from queuing behind other AsyncTasks on the default
      // serial executor.
      new GcmRegisterTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      new GcmRegisterTask(this).execute();
    }
  }

  @Override
  public String getScreenName() {
    return "app_settings";
  }

  @Override
  protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
    // After any Facebook session change, the checkbox is set to the session's logged-in state and
    // enabled again.
    super.onSessionStateChanged(session, state, exception);
    facebookCheckBox.setChecked(isLoggedIn());
    facebookCheckBox.setEnabled(true);
  }

  @Override
  public String getScreenId() {
    return "appSettings";
  }

  public void saveSettings() {
    SettingsStore.setAlertsNotifications(alertsCheckBox.isChecked());
    SettingsStore.setNotifications(pushCheckBox.isChecked());
    // Facebook state comes from the live session, not from facebookCheckBox; the other three
    // settings come from their boxes.
    SettingsStore.setLoginFacebook(isLoggedIn());
    SettingsStore.setLoginSpotify(spotifyCheckBox.isChecked());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This must run before anything can call registerForPush, because GcmRegisterTask calls
    // gcm.register.
    gcm = GoogleCloudMessaging.getInstance(getActivity());

    pushCheckBox.setChecked(SettingsStore.isNotifications());
    alertsCheckBox.setChecked(SettingsStore.isAlertsNotifications());
    spotifyCheckBox.setChecked(SettingsStore.isLoginSpotify());

    // Listeners are attached only after the stored states are restored, so setting those states
    // triggers neither the sync nor a push registration.
    alertsCheckBox.setOnCheckedChangeListener(new AlertsCheckedListener(this));

    pushCheckBox.setOnCheckedChangeListener(new PushNotificationsCheckedListener(this));
    // On a first run the box shows checked by default while no id is registered yet.
    if (pushCheckBox.isChecked() && TextUtils.isEmpty(SettingsStore.getGcmRegistrationId())) {
      registerForPush();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.app_settings, container, false);
    setButtonVisibility(true, false);

    pushCheckBox = (CheckBox) view.findViewById(R.id.push_notifications);
    alertsCheckBox = (CheckBox) view.findViewById(R.id.alerts_notifications);
    facebookCheckBox = (CheckBox) view.findViewById(R.id.login_facebook);
    spotifyCheckBox = (CheckBox) view.findViewById(R.id.login_spotify);

    pushCheckBox.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SETTINGS_ITEM_TITLE));
    alertsCheckBox.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SETTINGS_ITEM_TITLE));
    facebookCheckBox.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SETTINGS_ITEM_TITLE));
    spotifyCheckBox.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SETTINGS_ITEM_TITLE));

    facebookLoginButton = (LoginButton) view.findViewById(R.id.login_button);
    // These are the read permissions requested when the user logs in through this button.
    facebookLoginButton.setReadPermissions(Arrays.asList("user_likes", "user_status", "email", "read_friendlists"));
    facebookLoginButton.setFragment(this);
    facebookOverlay = view.findViewById(R.id.facebook_overlay);

    facebookCheckBox.setChecked(isLoggedIn());
    // Clicks on the overlay are passed to the Facebook login button.
    facebookOverlay.setOnClickListener(new LoginButtonClickListener(this));

    setActionBarTitle(getString(R.string.app_settings));
    getMainActivity().getFilterButton().setVisibility(View.GONE);

    setHasOptionsMenu(true);
    // Locks this screen to portrait orientation.
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    return view;
  }

}
