/*
 * Reaches the camera activity through the transformer's fragment when it runs, not when it is
 * built, so it sees the activity as it is at that moment.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;

/**
 * Makes the activity's title view visible again; does nothing if the activity or title view is null
 * by then.
 */
class ShowTitleViewRunnable implements Runnable {
    final PullHeaderTransformer transformer;

    ShowTitleViewRunnable(PullHeaderTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void run() {
        if(transformer.fragment.getCameraActivity() != null && transformer.fragment.getCameraActivity().getTitleView() != null) {
            transformer.fragment.getCameraActivity().getTitleView().setVisibility(View.VISIBLE);
        }
    }
}
