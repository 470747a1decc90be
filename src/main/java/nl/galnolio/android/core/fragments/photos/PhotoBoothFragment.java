/*
 * Entry screen of the photo section with a new-photo button and a gallery button. Both buttons use
 * the main activity as their click listener, so this fragment handles no clicks itself.
 * onCreateView inflates the layout, styles the buttons, sets the title, locks portrait
 * orientation, turns on the options menu and hides the main activity's bottom view.
 * onCreateOptionsMenu calls the base class and then hides the search, location and done actions.
 */
package nl.galnolio.android.core.fragments.photos;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class PhotoBoothFragment extends BaseFilterFragment {

    private Button newPhotoButton;
    private Button galleryButton;

    //----------------- BaseFilterFragment methods ---------------------------/
    @Override
    public String getScreenName() {
        return "photos";
    }

    @Override
    public String getScreenId() {
        return "photoBooth";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // findItem returns null for an id not in the menu, so all three ids must be present once
        // the base class has built the menu.
        menu.findItem(nl.galnolio.android.core.R.id.action_search).setVisible(false);
        menu.findItem(nl.galnolio.android.core.R.id.action_location).setVisible(false);
        menu.findItem(nl.galnolio.android.core.R.id.action_done).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(nl.galnolio.android.core.R.layout.photo_fragment, container, false);
        setButtonVisibility(true, false);
        newPhotoButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.new_photo));
        galleryButton = ((Button) rootView.findViewById(nl.galnolio.android.core.R.id.gallery));
        // The main activity gets both clicks and has to tell the buttons apart by their ids.
        newPhotoButton.setOnClickListener(getMainActivity());
        galleryButton.setOnClickListener(getMainActivity());
        galleryButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));
        newPhotoButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_BUTTON));
        setActionBarTitle(getString(nl.galnolio.android.core.R.string.photo));
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Needed so onCreateOptionsMenu runs and the unwanted actions get hidden.
        setHasOptionsMenu(true);
        // Hidden every time the view is created; this screen does not show it again.
        getMainActivity().getBottomView().setVisibility(View.GONE);
        return rootView;
    }

}
