/*
 * A pull-to-refresh header transformer for the gallery that toggles the camera activity's title
 * view around the header and restyles the header text each time the header shows.
 */
package nl.galnolio.android.core.fragments.photos;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

/**
 * Hides the activity's title view while the pull header shows, and shows it again 300 ms after
 * the header hides.
 */
class PullHeaderTransformer extends AbcDefaultHeaderTransformer {
    final PhotoGalleryFragment fragment;

    PullHeaderTransformer(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean hideHeaderView() {
        final Handler handler = new Handler();
        // The Handler binds to the calling thread's looper. ShowTitleViewRunnable receives this
        // transformer so it can reach the fragment.
        handler.postDelayed(new ShowTitleViewRunnable(this), 300);

        return super.hideHeaderView();
    }

    @Override
    public boolean showHeaderView() {
        fragment.getCameraActivity().getTitleView().setVisibility(View.GONE);
        // The text view is looked up and given the pull-to-refresh typeface on every show, before
        // the base transformer shows the header.
        TextView title = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);

        title.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));

        return super.showHeaderView();
    }
}
