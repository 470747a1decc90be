package nl.galnolio.android.core.fragments.news;

import android.view.View;

/**
 * Shows the title view again after the pull header has been hidden
 */
class RestoreHeaderRunnable implements Runnable {
    final PullHeaderTransformer transformer;

    RestoreHeaderRunnable(PullHeaderTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * The delayed run can happen after the fragment has left its activity, so both values are
     * checked for null first.
     */
    @Override
    public void run() {
        if (transformer.listFragment.getMainActivity() != null && transformer.listFragment.getMainActivity().getTitleView() != null) {
            transformer.listFragment.getMainActivity().getTitleView().setVisibility(View.VISIBLE);
        }
    }
}
