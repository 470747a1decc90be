/*
 * Success screen after a photo upload that lets the user share the image or go on to a new photo
 * or the gallery. onCreateView reads the image URL and file name from the "image_url" and
 * "image_name" arguments, so the fragment needs arguments set before its view is made, or
 * getArguments yields null. The share buttons go through UploadShareClickListener to the Facebook
 * and Twitter sharing of BaseShareFragment, while the two navigation buttons come to this class's
 * onClick.
 */
package nl.galnolio.android.core.fragments.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class UploadSuccessFragment extends BaseShareFragment implements View.OnClickListener {

    private static final String TAG = UploadSuccessFragment.class.getSimpleName();
    private Button shareFacebookButton;
    private Button galleryButton;
    private Button newPhotoButton;
    private Button shareTwitterButton;

    String imageUrl;
    String imageName;

    @Override
    public String getScreenName() {
        // InfoDialogFragment receives this null if the info action is chosen on this screen.
        return null;
    }

    public void deleteImageFile(){
        // Targets the file named imageName in the thumbnails folder of the app's internal files
        // directory; the boolean result of delete is ignored, so a missing file changes nothing.
        // imageName must have been set by onCreateView first.
        File imageFile = new File(FestivalApp.getAppContext().getFilesDir() + File.separator + "thumbnails", imageName);
        imageFile.delete();
    }

//----------------- OnClick methods ---------------------------/
    @Override
    public void onClick(View v) {
        // Runs on a click of either navigation button, before the target screen is chosen.
        FestivalApp.getCloudStorage().reset();
        if (v.getId()== R.id.btn_new_photo){
            addFragment(getPhotoCameraFragment());
        }else if(v.getId()== R.id.btn_gallery){
            // The gallery is reset before it is shown again.
            getPhotoGalleryFragment().reset();
            addFragment(getPhotoGalleryFragment());
        }
    }

    //----------------- Fragment methods ---------------------------/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters are not resolved against the container.
        View rootView = inflater.inflate(nl.galnolio.android.core.R.layout.upload_success_fragment, null);
        // Shows only the left custom action bar button, then makes the action bar visible.
        setButtonsVisible(true, false);
        setHasOptionsMenu(true);
        setActionBarTitle(getString(nl.galnolio.android.core.R.string.photo));
        getActionBar().show();
        shareFacebookButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.btn_share_fb));
        shareTwitterButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.btn_share_twitter));
        newPhotoButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.btn_new_photo));
        galleryButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.btn_gallery));

        shareFacebookButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));
        shareTwitterButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));
        newPhotoButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));
        galleryButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.success_header)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_HEADER));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.share_header)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_HEADER));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.else_header)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_HEADER));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.success_message)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_UPLOAD_TEXT));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.share_message)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_UPLOAD_TEXT));
        ((TextView) rootView.findViewById(nl.galnolio.android.core.R.id.else_message)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_UPLOAD_TEXT));
        newPhotoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        // Read before any click can arrive, since the share listener only fires once this view is
        // on screen.
        imageUrl = getArguments().getString("image_url");
        imageName = getArguments().getString("image_name");
        UploadShareClickListener shareClickListener = new UploadShareClickListener(this);
        shareFacebookButton.setOnClickListener(shareClickListener);
        shareTwitterButton.setOnClickListener(shareClickListener);
        return rootView;
    }

}
