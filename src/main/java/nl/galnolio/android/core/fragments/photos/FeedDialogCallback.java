/*
 * Logs the outcome of the web feed dialog opened by BaseShareFragment.showFeedDialog, telling a
 * posted story from a cancel and from an error.
 */
package nl.galnolio.android.core.fragments.photos;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class FeedDialogCallback implements WebDialog.OnCompleteListener {
    final BaseShareFragment shareFragment;

    FeedDialogCallback(BaseShareFragment shareFragment) {
        this.shareFragment = shareFragment;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // A null error without a post_id means the dialog closed without posting, so it is logged
        // as a cancel, just like a FacebookOperationCanceledException.
        if (error == null) {
            // When the story is posted, echo the success
            // and the post Id.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d(BaseShareFragment.TAG, "WebDialog:Posted story, id: "
                        + postId);
            } else {
                Log.d(BaseShareFragment.TAG, "WebDialog:Publish cancelled");
            }
        } else if (error instanceof FacebookOperationCanceledException) {
            Log.d(BaseShareFragment.TAG, "WebDialog:Publish cancelled");
        } else {
            Log.d(BaseShareFragment.TAG, "WebDialog:Error posting story");
        }
    }
}
