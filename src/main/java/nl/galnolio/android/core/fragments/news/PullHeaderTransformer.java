/*
 * Styles the pull-to-refresh header of the news list and swaps it with the activity's title view.
 * Showing the header hides the title and sets the header text's typeface. Hiding it schedules
 * RestoreHeaderRunnable to show the title again 300 ms later.
 */
package nl.galnolio.android.core.fragments.news;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

/**
 * Header transformer for pulling news activity
 */
class PullHeaderTransformer extends AbcDefaultHeaderTransformer {
    final NewsListFragment listFragment;

    /**
     * Constructor.
     *
     * @param listFragment {@link NewsListFragment}
     */
    PullHeaderTransformer(NewsListFragment listFragment) {
        super();
        this.listFragment = listFragment;
    }

    @Override
    public boolean hideHeaderView() {
        // Posted before the superclass hides the header, so the title returns 300 ms after this
        // call.
        new Handler().postDelayed(new RestoreHeaderRunnable(this), 300);
        return super.hideHeaderView();
    }

    @Override
    public boolean showHeaderView() {
        // Assumes the fragment is attached, since it reaches the title view through the main
        // activity.
        listFragment.getMainActivity().getTitleView().setVisibility(View.GONE);
        TextView textView = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);
        textView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));
        return super.showHeaderView();
    }

}
