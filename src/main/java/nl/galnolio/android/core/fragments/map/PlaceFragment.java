/*
 * Shows one map place: its icon, its name and its HTML info, with Facebook and Twitter share
 * buttons. onCreateView inflates the layout, finds the views and sets their typefaces.
 * onActivityCreated then reads the place_id argument, loads the Place from the database and fills
 * those views, so it depends on onCreateView having run. The info HTML is loaded by a posted
 * PlaceInfoLoader, and both buttons share one ShareClickListener, which reaches buildShareMessage
 * and placeInfo through package access.
 */
package nl.galnolio.android.core.fragments.map;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.sql.SQLException;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Place;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * This fragment represents place info for the selected place on the map.
 */
public class PlaceFragment extends BaseFilterFragment {

    /**
     * Logging purpose variable.
     */
    private static final String TAG = PlaceFragment.class.getSimpleName();

    /**
     * Icon for the place.
     */
    private NetworkImageView placeIcon;
    /**
     * Header for the place.
     */
    private TextView placeHeader;
    /**
     * Info about place.
     */
    WebView placeInfo;
    /**
     * Share to facebook button.
     */
    private Button shareFacebookButton;
    /**
     * Share to twitter button.
     */
    private Button shareTwitterButton;

    /**
     * @return String to share.
     */
    String buildShareMessage(Place place) {
        // Inserts the place name into the place_default_share_msg format string; the share
        // listener uses it for both networks.
        return String.format(getResources().getString(R.string.place_default_share_msg), place.getName());
    }

    @Override
    public String getScreenName() {
        // Returns null, as does getScreenId, so this screen supplies no tracking name or id.
        return null;
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String placeId = getArguments().getString("place_id");

        try {
            // With an empty or missing place_id nothing is loaded and the share buttons get no
            // listener.
            if (!TextUtils.isEmpty(placeId)) {
                Place place = FestivalApp.getDbHelper().getPlaceDao().queryForId(placeId);

                placeIcon.setImageUrl(place.getIconUrl(), FestivalApp.getImageLoader());
                placeHeader.setText(place.getName());

                // Posting to a Handler on the current thread delays the WebView load until the
                // current lifecycle callback has returned.
                new Handler().post(new PlaceInfoLoader(this, place));

                // One listener serves both buttons; it picks the network from the clicked view's
                // id.
                ShareClickListener shareClickListener = new ShareClickListener(this, place);
                shareFacebookButton.setOnClickListener(shareClickListener);
                shareTwitterButton.setOnClickListener(shareClickListener);
            }
        } catch (SQLException e) {
            // A database failure is only printed, and the views stay empty.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_fragment, null);
        setButtonVisibility(true, false);
        setHasOptionsMenu(true);
        setActionBarTitle(getString(R.string.map_fragment_title));
        getActionBar().show();

        shareFacebookButton = (Button) view.findViewById(R.id.btn_share_fb);
        shareTwitterButton = (Button) view.findViewById(R.id.btn_share_twitter);

        shareFacebookButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));
        shareTwitterButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));

        placeIcon = (NetworkImageView) view.findViewById(R.id.place_icon);
        placeHeader = (TextView) view.findViewById(R.id.place_header);
        placeHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.PHOTO_HEADER));

        ((TextView) view.findViewById(R.id.share_header)).setTypeface(
                FestivalApp.getTypefaceHelper().getTypeface(
                        TypefaceHelper.TextPlace.PHOTO_HEADER));

        // Kept in a package field because PlaceInfoLoader loads HTML into it.
        placeInfo = (WebView) view.findViewById(R.id.place_info);

        ((TextView) view.findViewById(R.id.share_message)).setTypeface(
                FestivalApp.getTypefaceHelper().getTypeface(
                        TypefaceHelper.TextPlace.PHOTO_UPLOAD_TEXT));

        // Hides the activity's filter button, which this screen does not use.
        getMainActivity().getFilterButton().setVisibility(View.GONE);

        return view;
    }

}
