/*
 * Shares the detail fragment's photo on Facebook or Twitter, choosing the network by the clicked
 * view's id; a view with any other id does nothing. Both shares use the item's share URL and the
 * photo share message, and label the event with the image file name taken from the image URL.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;

import java.io.File;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;

class ShareClickListener implements View.OnClickListener {
    final GalleryDetailFragment fragment;

    ShareClickListener(GalleryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {

        if(v.getId() == R.id.btn_share_fb){
            // For Facebook the URL and message go in separate fields; for Twitter the message and
            // URL are joined by one space into a single text.
            fragment.shareOnFacebook(new InfoRecord(fragment.getItem().getShareUrl(), null, fragment.getString(R.string.photo_share_msg),null,"shareOnFacebook - photo:" + new File(fragment.getItem().getImageUrl()).getName()));
        }else if(v.getId() == R.id.btn_share_twitter){
            fragment.shareOnTwitter(new ShareText("shareOnTwitter - photo:" + new File(fragment.getItem().getImageUrl()).getName(), fragment.getString(R.string.photo_share_msg) + " " + fragment.getItem().getShareUrl()));
        }
    }
}
