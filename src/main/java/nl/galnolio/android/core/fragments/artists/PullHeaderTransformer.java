/*
 * Swaps the action bar title for the pull-to-refresh header. Showing the header hides the main
 * activity's title view and sets the header text's typeface. Hiding it posts a
 * RestoreTitleRunnable that shows the title again 300 milliseconds later. Both overrides still
 * return the default transformer's result, so its own behaviour is kept.
 */
package nl.galnolio.android.core.fragments.artists;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

class PullHeaderTransformer extends AbcDefaultHeaderTransformer {
    final ArtistsFragment fragment;

    PullHeaderTransformer(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean hideHeaderView() {
        (new Handler()).postDelayed(new RestoreTitleRunnable(this), 300);
        return super.hideHeaderView();
    }

    @Override
    public boolean showHeaderView() {
        // hide the title and apply the custom font to the pull-to-refresh text
        fragment.getMainActivity().getTitleView().setVisibility(View.GONE);
        TextView pullToRefreshText = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);
        pullToRefreshText.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));
        return super.showHeaderView();
    }
}
