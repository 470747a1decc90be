/*
 * Keeps the ArtistListAdapter it was created for. Neither callback touches that adapter or the
 * response, so a finished load or an error changes no view.
 */
package nl.galnolio.android.core.adapters;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Passed to the loader for RSVP icons. Both callbacks are empty, so an icon that was not cached
 * yet only appears when the row is bound again.
 */
class RsvpIconListener implements ImageLoader.ImageListener {
    final ArtistListAdapter artistAdapter;

    RsvpIconListener(ArtistListAdapter artistAdapter) {
        this.artistAdapter = artistAdapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    }
}
