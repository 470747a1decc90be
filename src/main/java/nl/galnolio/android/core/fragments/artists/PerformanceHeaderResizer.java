/*
 * Runs after PerformanceDetailsFragment.onCreateView has returned. It sets the fragment's nameView
 * height to the action-bar size from the activity theme. If the theme does not define that
 * attribute, the height stays unchanged.
 */
package nl.galnolio.android.core.fragments.artists;

import android.util.TypedValue;
import android.view.ViewGroup;

import nl.galnolio.android.core.R;

class PerformanceHeaderResizer implements Runnable {

    final PerformanceDetailsFragment fragment;

    PerformanceHeaderResizer(PerformanceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final TypedValue tv = new TypedValue();
        // Resolves the app's own R.attr.actionBarSize, unlike FullBioHeaderResizer, which resolves
        // the platform attribute.
        if (fragment.getMainActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, fragment.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = fragment.nameView.getLayoutParams();
            lp.height = actionBarHeight;
            fragment.nameView.setLayoutParams(lp);
        }
    }
}
