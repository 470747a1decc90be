/*
 * Handles both share buttons of a PlaceFragment. It chooses the network by the clicked view's id
 * and builds the shared text from the place through the fragment.
 */
package nl.galnolio.android.core.fragments.map;

import android.view.View;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Place;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;

/**
 * Click listener on Share buttons.
 */
class ShareClickListener implements View.OnClickListener {
    final PlaceFragment fragment;
    final Place place;

    /**
     * Constructor.
     *
     * @param fragment {@link PlaceFragment}.
     * @param place    - {@link Place}.
     */
    ShareClickListener(PlaceFragment fragment, Place place) {
        this.fragment = fragment;
        this.place = place;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share_fb) {
            // The record gets the place share URL resource, the app name twice and the same place
            // message twice.
            fragment.shareOnFacebook(new InfoRecord(
                    fragment.getString(R.string.place_default_share_url),
                    fragment.getString(R.string.app_name),
                    fragment.getString(R.string.app_name),
                    fragment.buildShareMessage(place),
                    fragment.buildShareMessage(place)
            ));
        } else if (v.getId() == R.id.btn_share_twitter) {
            // The first text is a label naming the place, and the second is the message that gets
            // shared. Any other view id is ignored.
            fragment.shareOnTwitter(new ShareText(
                    "shareOnTwitter - place : " + place.getName(),
                    fragment.buildShareMessage(place)));
        }
    }

}
