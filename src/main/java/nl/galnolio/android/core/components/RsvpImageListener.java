/*
 * Volley callback that puts each loaded bitmap into the icon of its RsvpItemView.
 */
package nl.galnolio.android.core.components;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class RsvpImageListener implements ImageLoader.ImageListener {

    final RsvpItemView itemView;

    RsvpImageListener(RsvpItemView view) {
        this.itemView = view;
    }

    /**
     * Errors are ignored, so the icon keeps whatever image it already had.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        itemView.iconView.setImageBitmap(imageContainer.getBitmap());
    }
}
