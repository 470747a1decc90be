/*
 * Customizes the pull-to-refresh header so it takes the place of the activity's title view while
 * shown. Showing the header hides the title and applies the app typeface to the header text.
 * Hiding it schedules the title to reappear after a short delay.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

class HeaderTransformer extends AbcDefaultHeaderTransformer {
    final TimetableFragment fragment;
    final MainActivity activity;

    HeaderTransformer(final TimetableFragment fragment, final MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean hideHeaderView() {
        // The Handler binds to the calling thread's looper, so the title comes back 300 ms later
        // on that thread, after the header has begun hiding.
        final Handler handler = new Handler();
        final Runnable runnable = new ShowTitleViewRunnable(this);

        handler.postDelayed(runnable, 300);
        return super.hideHeaderView();
    }

    @Override
    public boolean showHeaderView() {
        fragment.getMainActivity().getTitleView().setVisibility(View.GONE);

        TextView title = (TextView) super.getHeaderView().findViewById(R.id.ptr_text);
        title.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PULL_TO_REFRESH_TITLE));

        return super.showHeaderView();
    }
}
