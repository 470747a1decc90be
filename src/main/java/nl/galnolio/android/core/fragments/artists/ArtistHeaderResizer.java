/*
 * Sizes the header of an ArtistDetailsFragment once posted. It sets nameView's height to the
 * theme's action-bar size when that attribute resolves. It then sets artistImage's height from the
 * screen width divided by the artist_details_image_aspect_ratio dimension. It reads the fragment's
 * fields directly, so both views must be assigned before it runs.
 */
package nl.galnolio.android.core.fragments.artists;

import android.util.TypedValue;
import android.view.ViewGroup;

import nl.galnolio.android.core.R;

class ArtistHeaderResizer implements Runnable {

    final ArtistDetailsFragment fragment;

    ArtistHeaderResizer(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final TypedValue tv = new TypedValue();
        if (fragment.getMainActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, fragment.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = fragment.nameView.getLayoutParams();
            lp.height = actionBarHeight;
            fragment.nameView.setLayoutParams(lp);
        }

        TypedValue value = new TypedValue();
        // getFloat below requires this resource to hold a float value.
        fragment.getResources().getValue(R.dimen.artist_details_image_aspect_ratio, value, true);

        ViewGroup.LayoutParams lp = fragment.artistImage.getLayoutParams();
        // For example, a width of 1080 pixels and a ratio of 1.5 give a height of 720; the cast
        // truncates any fraction.
        lp.height = (int) (fragment.getResources().getDisplayMetrics().widthPixels / value.getFloat());
        fragment.artistImage.setLayoutParams(lp);
    }
}
