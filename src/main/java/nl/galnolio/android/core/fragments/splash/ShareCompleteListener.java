/*
 * Logs the outcome of a Facebook web feed dialog under the fragment's tag. Nothing else reacts to
 * the result.
 */
package nl.galnolio.android.core.fragments.splash;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class ShareCompleteListener implements WebDialog.OnCompleteListener {
	final PromoSplashFragment fragment;

	ShareCompleteListener(final PromoSplashFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		// With no error, a missing post_id is logged as a cancellation, the same as a
		// FacebookOperationCanceledException. Any other error is logged as a failed post.
		if (error == null) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				Log.d(PromoSplashFragment.TAG, "WebDialog:Posted story, id: " + postId);
			} else {
				Log.d(PromoSplashFragment.TAG, "WebDialog:Publish cancelled");
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			Log.d(PromoSplashFragment.TAG, "WebDialog:Publish cancelled");
		} else {
			Log.d(PromoSplashFragment.TAG, "WebDialog:Error posting story");
		}
	}
}
