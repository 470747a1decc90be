/*
 * Handles the promo splash's next-button tap by casting the fragment's host to SplashActivity and
 * starting the main activity.
 */
package nl.galnolio.android.core.fragments.splash;

import android.view.View;

import nl.galnolio.android.core.SplashActivity;

class NextClickListener implements View.OnClickListener {
	final PromoSplashFragment fragment;

	NextClickListener(final PromoSplashFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		((SplashActivity) fragment.getActivity()).startMainActivity();
	}
}
