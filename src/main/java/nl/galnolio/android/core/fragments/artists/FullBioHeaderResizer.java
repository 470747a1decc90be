/*
 * Runs after ArtistFullBioFragment.onCreateView has returned. It sets the fragment's nameView
 * height to the platform's android.R.attr.actionBarSize, resolved from the activity theme. If the
 * theme lacks that attribute, the height stays unchanged.
 */
package nl.galnolio.android.core.fragments.artists;

import android.util.TypedValue;
import android.view.ViewGroup;

class FullBioHeaderResizer implements Runnable {

    final ArtistFullBioFragment fragment;

    FullBioHeaderResizer(ArtistFullBioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final TypedValue tv = new TypedValue();
        if (fragment.getMainActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // complexToDimensionPixelSize converts the theme dimension into whole pixels for the
            // current display metrics.
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, fragment.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = fragment.nameView.getLayoutParams();
            lp.height = actionBarHeight;
            fragment.nameView.setLayoutParams(lp);
        }
    }
}
