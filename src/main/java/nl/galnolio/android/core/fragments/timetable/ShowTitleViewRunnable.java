/*
 * Makes the title view visible again on the activity held by the HeaderTransformer, reading that
 * field each time it runs.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.View;

class ShowTitleViewRunnable implements Runnable {
    final HeaderTransformer transformer;

    ShowTitleViewRunnable(HeaderTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void run() {
        // Runs delayed, when the activity or its title view may already be gone.
        if (transformer.activity != null && transformer.activity.getTitleView() != null) {
            transformer.activity.getTitleView().setVisibility(View.VISIBLE);
        }
    }
}
