package nl.galnolio.android.core.fragments;

import android.view.View;

// Forwards clicks on the overlay to the Facebook login button
class LoginButtonClickListener implements View.OnClickListener {
  final AppSettingsFragment fragment;

  LoginButtonClickListener(AppSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // Depends on onCreateView having assigned facebookLoginButton before any click.
    fragment.facebookLoginButton.performClick();
  }
}
