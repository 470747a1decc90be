/*
 * Captures its ids when created, so a click uses the ids of the performance it was built for. It
 * clears MainActivity's back stack, then builds an argument list whose contents depend on the
 * artist id. Both branches pass scope from_timetable and the true flag to
 * showFragmentWithArguments; only the target fragment and the id argument differ.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

/**
 * Opens the details of a performance's artist, or the performance details when no artist id is
 * known.
 * This routes the same way as TimetableFragment.onPerformanceAction.
 */
class PerformanceClickListener implements View.OnClickListener {
    final LandscapeTimetableFragment fragment;
    final String artistId;
    final String performanceId;

    PerformanceClickListener(final LandscapeTimetableFragment fragment, final String artistId, final String performanceId) {
        this.fragment = fragment;
        this.artistId = artistId;
        this.performanceId = performanceId;
    }

    @Override
    public void onClick(View view) {
        // The back stack is cleared first, so the opened screen sits on an empty stack.
        fragment.getMainActivity().popAllBackStack();
        List<KeyValue> arguments = new ArrayList<KeyValue>();

        // A null or empty artist id sends only the performance id and scope, to the performance
        // details screen instead of the artist details screen.
        if (!TextUtils.isEmpty(artistId)) {
            // Example: artistId a1 and performanceId p7 send id=a1, performance_id=p7 and
            // scope=from_timetable to artist details.
            arguments.add(new KeyValue("id", artistId));
            arguments.add(new KeyValue("performance_id", performanceId));
            arguments.add(new KeyValue("scope", "from_timetable"));
            fragment.getMainActivity().showFragmentWithArguments(fragment.getMainActivity().getArtistDetailsFragment(), arguments, true);
        } else {
            // Example: artistId "" or null with performanceId p7 sends only performance_id=p7 and
            // scope=from_timetable to performance details.
            arguments.add(new KeyValue("performance_id", performanceId));
            arguments.add(new KeyValue("scope", "from_timetable"));
            fragment.getMainActivity().showFragmentWithArguments(fragment.getMainActivity().getPerformanceDetailsFragment(), arguments, true);
        }
    }
}
