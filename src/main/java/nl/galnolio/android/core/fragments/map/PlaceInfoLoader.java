package nl.galnolio.android.core.fragments.map;

import nl.galnolio.android.core.db.models.Place;

/**
 * Runnable with load place info
 */
class PlaceInfoLoader implements Runnable {
    final PlaceFragment fragment;
    final Place place;

    /**
     * @param fragment {@link PlaceFragment}.
     * @param place    - {@link Place}.
     */
    PlaceInfoLoader(PlaceFragment fragment, Place place) {
        this.fragment = fragment;
        this.place = place;
    }

    /**
     * The asset base URL lets relative links in the wrapped HTML resolve to files in the app's
     * assets.
     */
    @Override
    public void run() {
        fragment.placeInfo.loadDataWithBaseURL(
                "file:///android_asset/",
                fragment.wrapHtml(place.getInfo()),
                "text/html",
                "utf-8",
                null
        );
    }
}
