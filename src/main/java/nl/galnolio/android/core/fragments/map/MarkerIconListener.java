/*
 * Receives a Volley image result for one place's marker. It draws the image into the marker's
 * layout view, renders that view to a bitmap, makes it the marker icon and stores it in the
 * activity's bitmap cache under the given key. Failures and responses without a bitmap are only
 * logged.
 */
package nl.galnolio.android.core.fragments.map;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.db.models.Place;

/**
 * Listener for marker icon.
 */
class MarkerIconListener implements ImageLoader.ImageListener {
    final MapFragment fragment;
    final ImageView imageView;
    final View view;
    final Place place;
    final String cacheKey;

    /**
     * Constructor.
     *
     * @param fragment  {@link MapFragment}.
     * @param imageView {@link ImageView}.
     * @param view      {@link View}.
     * @param place     {@link Place}.
     * @param cacheKey  {@link String}.
     */
    MarkerIconListener(MapFragment fragment, ImageView imageView, View view, Place place, String cacheKey) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.view = view;
        this.place = place;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(fragment.logTag, error.toString());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can deliver a response with no bitmap, such as the immediate call while the image
        // is still loading; that case only logs.
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // The image view is updated first because the whole view, not the raw image, becomes
            // the icon.
            Bitmap b = fragment.viewToBitmap(view);
            // Assumes the fragment's markers map already holds a marker for this place.
            fragment.markers.get(place).setIcon(BitmapDescriptorFactory.fromBitmap(b));
            ((MainActivity) fragment.getActivity()).cacheBitmap(cacheKey, b);
        } else {
            Log.d(fragment.logTag, "response.getBitmap == null ");
        }
    }

}
