/*
 * Turns clicks on the upload screen's share buttons into a Facebook or Twitter share of the
 * uploaded image, reading the imageUrl and imageName that UploadSuccessFragment sets in
 * onCreateView.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;

class UploadShareClickListener implements View.OnClickListener {
    final UploadSuccessFragment uploadFragment;

    UploadShareClickListener(UploadSuccessFragment uploadFragment) {
        this.uploadFragment = uploadFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_share_fb){
            // The analytics label is the fixed prefix followed by the image name, so each share
            // event names the photo shared.
            InfoRecord infoRecord=new InfoRecord(uploadFragment.imageUrl,null,uploadFragment.getString(R.string.app_name),null,"shareOnFacebook - new photo:"+uploadFragment.imageName);
            uploadFragment.shareOnFacebook(infoRecord);
        }
        else if (v.getId()==R.id.btn_share_twitter){
            // Example: with app name A and image URL u, the second argument becomes "A: u".
            ShareText text = new ShareText("shareOnTwitter - new photo:"+uploadFragment.imageName,uploadFragment.getString(R.string.app_name)+": "+uploadFragment.imageUrl);
            uploadFragment.shareOnTwitter(text);
        }
    }
}
