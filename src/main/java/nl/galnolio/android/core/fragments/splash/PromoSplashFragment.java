/*
 * Shows a promo screen from the fragment arguments as an image, with Facebook and Twitter share
 * buttons and a next button. onCreateView finds and styles the views, and onActivityCreated then
 * binds the image and listeners, so the views exist before the arguments are applied. Each
 * lifecycle callback is forwarded to a Facebook UiLifecycleHelper, which reports session changes
 * through SessionStatusListener. A Facebook share uses the native share dialog when it can be
 * shown. Otherwise it starts a login and keeps the share in pendingShare until onResume sees an
 * open session, or it goes straight to a web feed dialog. Twitter shares send an intent to the
 * Twitter app and fall back to an install prompt.
 */
package nl.galnolio.android.core.fragments.splash;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.PromoScreen;
import nl.galnolio.android.core.fragments.InstallTwitterClickListener;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.ShareText;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class PromoSplashFragment extends Fragment {
	static final String TAG = PromoSplashFragment.class.getSimpleName();

	private UiLifecycleHelper lifecycleHelper;
	private NetworkImageView promoImage;
	private ImageButton nextButton;
	private Button shareFacebookButton;
	private Button shareTwitterButton;
	/**
	 * Share held while a Facebook login is in progress. onResume posts it once the session is
	 * open, and a logout clears it.
	 */
	private InfoRecord pendingShare;

	/**
	 * Built when the field is initialised, so it exists before onCreate passes it to the
	 * UiLifecycleHelper.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_promo_splash, container, false);

		nextButton = (ImageButton) rootView.findViewById(R.id.next_menu_item);
		promoImage = (NetworkImageView) rootView.findViewById(R.id.promo_image);
		shareFacebookButton = (Button) rootView.findViewById(R.id.btn_share_fb);
		shareTwitterButton = (Button) rootView.findViewById(R.id.btn_share_twitter);
		// Both share buttons use the same typeface place, while the message and title each get
		// their own.
		shareFacebookButton.setTypeface(FestivalApp.getTypefaceHelper()
		                                           .getTypeface(TypefaceHelper.TextPlace.PROMO_SHARE_BUTTON));
		shareTwitterButton.setTypeface(FestivalApp.getTypefaceHelper()
		                                          .getTypeface(TypefaceHelper.TextPlace.PROMO_SHARE_BUTTON));
		((TextView) rootView.findViewById(R.id.share_msg)).setTypeface(FestivalApp.getTypefaceHelper()
		                                                                          .getTypeface(TypefaceHelper.TextPlace.PROMO_SPLASH_SHARE_MSG));
		((TextView) rootView.findViewById(R.id.action_bar_title)).setTypeface(FestivalApp.getTypefaceHelper()
		                                                                                 .getTypeface(TypefaceHelper.TextPlace.PROMO_SPLASH_TITLE));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle args = getArguments();
		// Without arguments or a promo_screen entry, the image stays empty and the share buttons
		// get no listener, but the next button is still wired below.
		if (args != null) {
			final PromoScreen promoScreen = (PromoScreen) args.getSerializable("promo_screen");
			if (promoScreen != null) {
				promoImage.setImageUrl(promoScreen.getRetina5ImageUrl(), FestivalApp.getImageLoader());
				// One listener serves both share buttons and tells them apart by view id.
				ShareClickListener shareClickListener = new ShareClickListener(this, promoScreen);
				shareFacebookButton.setOnClickListener(shareClickListener);
				shareTwitterButton.setOnClickListener(shareClickListener);
			}
		}
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the helper so the Facebook login and native share dialogs started from
		// this fragment can finish.
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper needs the activity, so it is built here rather than at field initialisation,
		// and every later lifecycle method depends on it being set.
		lifecycleHelper = new UiLifecycleHelper(getActivity(), statusCallback);
		lifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// Replays a session that is already open or closed through the same handler the status
		// callback uses. Sessions in other states are left to the callback.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChanged(session, session.getState(), null);
		}
		lifecycleHelper.onResume();

		// A share saved before login is posted through the feed dialog once the session is open,
		// then dropped so it is shown only once.
		if (isLoggedIn() && pendingShare != null) {
			showFeedDialog(pendingShare);
			pendingShare = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}

	protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
			// A logout discards any share waiting for login and clears the stored Facebook
			// registration flag.
			pendingShare = null;
			SettingsStore.setFacebookRegistered(false);
		}
	}

	protected void shareToFacebook(InfoRecord infoRecord) {

		// Three paths: the native share dialog when it can be presented, a login when no session
		// is open, and otherwise the web feed dialog.
		if (FacebookDialog.canPresentShareDialog(getActivity(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			final FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(getActivity());
			// Only non-null fields are set on the builder, so missing parts stay unset.
			if (infoRecord.getLink() != null) {
				builder.setLink(infoRecord.getLink());
			}
			if (infoRecord.getDescription() != null) {
				builder.setDescription(infoRecord.getDescription());
			}
			if (infoRecord.getCaption() != null) {
				builder.setCaption(infoRecord.getCaption());
			}
			if (infoRecord.getName() != null) {
				builder.setName(infoRecord.getName());
			}

			// Handing the dialog call to the helper lets it process the dialog's result when that
			// result arrives through onActivityResult.
			lifecycleHelper.trackPendingDialogCall(builder.build().present());
			FestivalApp.sendEvent("UI", "onClick", infoRecord.getEventLabel());
		} else if (!isLoggedIn()) {
			// remember the share so it can be posted once the login completes
			pendingShare = infoRecord;
			// A LoginButton created off screen and clicked in code starts the Facebook login with
			// these read permissions and reports back to this fragment.
			final LoginButton loginButton = new LoginButton(getActivity());
			loginButton.setReadPermissions(Arrays.asList("user_likes", "user_status", "email", "read_friendlists"));
			loginButton.setFragment(this);
			loginButton.performClick();
		} else {
			showFeedDialog(infoRecord);
		}
	}

	protected void shareToTwitter(ShareText shareText) {

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText.getText());
		// Limiting the intent to the Twitter package makes resolution fail when that app is
		// missing, which leads to the install prompt below.
		intent.setPackage("com.twitter.android");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (FestivalApp.isIntentResolvable(getActivity(), intent)) {
			getActivity().startActivity(Intent.createChooser(intent, "Share on twitter"));
			FestivalApp.sendEvent("UI", "onClick", shareText.getLabel());
		} else {
			// Twitter app not installed: ask the user to install it
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The positive button hands off to InstallTwitterClickListener, and cancel only
			// dismisses the dialog.
			builder.setMessage(getString(R.string.twitter_install_msg))
			       .setTitle(R.string.app_name)
			       .setPositiveButton(R.string.login_alert_ok, new InstallTwitterClickListener(this))
			       .setNegativeButton(R.string.login_alert_cancel, null);

			final AlertDialog twitterAlert = builder.create();
			twitterAlert.show();
		}
	}

	public boolean isLoggedIn() {
		// Reads the state of the active session, and an open state counts as logged in.
		return Session.getActiveSession().getState().isOpened();
	}

	String buildShareMessage(final PromoScreen promoScreen) {
		// The format string receives the promo text and the share URL, in that order.
		return String.format(getResources().getString(R.string.splash_promo_default_share_msg),
				promoScreen.getText(), promoScreen.getShareUrl());
	}

	/**
	 * Posts through the web feed dialog on the active session. As in the native path, only
	 * non-null fields are passed, here under the feed parameter keys.
	 */
	private void showFeedDialog(InfoRecord infoRecord) {
		// build a bundle with the right key/value
		final Bundle params = new Bundle();
		if (infoRecord.getLink() != null) {
			params.putString("link", infoRecord.getLink());
		}
		if (infoRecord.getDescription() != null) {
			params.putString("description", infoRecord.getDescription());
		}
		if (infoRecord.getCaption() != null) {
			params.putString("caption", infoRecord.getCaption());
		}
		if (infoRecord.getName() != null) {
			params.putString("name", infoRecord.getName());
		}
		// ShareCompleteListener only logs the outcome, and the analytics event below fires when
		// the dialog opens, not when a post succeeds.
		final WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(), Session.getActiveSession(), params)).setOnCompleteListener(new ShareCompleteListener(this)).build();
		feedDialog.show();
		FestivalApp.sendEvent("UI", "onClick", infoRecord.getEventLabel());
	}
}
