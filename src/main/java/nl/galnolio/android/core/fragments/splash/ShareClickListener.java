/*
 * Builds share content from a promo screen and routes it by the clicked view's id. The Facebook
 * button gets an InfoRecord for shareToFacebook, the Twitter button gets a ShareText for
 * shareToTwitter, and any other id does nothing.
 */
package nl.galnolio.android.core.fragments.splash;

import android.view.View;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.PromoScreen;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;

class ShareClickListener implements View.OnClickListener {
	final PromoScreen screen;
	final PromoSplashFragment fragment;

	ShareClickListener(final PromoSplashFragment fragment, final PromoScreen screen) {
		this.fragment = fragment;
		this.screen = screen;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.btn_share_fb) {
			final InfoRecord infoRecord = new InfoRecord(screen.getShareUrl(),
					fragment.getString(R.string.app_name),
					fragment.getString(R.string.app_name),
					screen.getText(),
					screen.getText());

			fragment.shareToFacebook(infoRecord);
		} else if (v.getId() == R.id.btn_share_twitter) {
			// The label carries the screen's title for the analytics event, while the text is the
			// formatted promo message with its share URL.
			final ShareText shareText = new ShareText("shareOnTwitter - screen : " + screen.getTitle(),
					fragment.buildShareMessage(screen));

			fragment.shareToTwitter(shareText);
		}
	}
}
