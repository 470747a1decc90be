package nl.galnolio.android.core.fragments.artists;

import android.view.View;

/**
 * Makes the activity title visible again once the pull-to-refresh header has been hidden.
 */
class RestoreTitleRunnable implements Runnable {
    final PullHeaderTransformer transformer;

    RestoreTitleRunnable(PullHeaderTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void run() {
        // the activity or its title view may be gone by the time this runs
        if (transformer.fragment.getMainActivity() != null && transformer.fragment.getMainActivity().getTitleView() != null) {
            transformer.fragment.getMainActivity().getTitleView().setVisibility(View.VISIBLE);
        }
    }
}
