/*
 * Scrolls the landscape timetable horizontally to a day when a day radio button is checked. It
 * finds the checked child of the group, lowercases its label and searches the fragment's
 * dayHeaders for the same day string. On a match it smooth-scrolls the fragment's
 * horizontalScrollView and stops.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import nl.galnolio.android.core.R;

class DayCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final LandscapeTimetableFragment fragment;

    DayCheckedListener(LandscapeTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Log.d(LandscapeTimetableFragment.TAG, "checkedId " + checkedId);

        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            if (radioGroup.getChildAt(j).getId() == checkedId) {
                RadioButton button = (RadioButton) radioGroup.getChildAt(j);
                String dayOfWeek = button.getText().toString().toLowerCase();

                int leftHeaderWidth = fragment.getResources().getDimensionPixelSize(R.dimen.time_ruler_left_header_width);
                for (int k = 0; k < fragment.dayHeaders.size(); k++) {
                    LandscapeTimetableFragment.DayHeader header = fragment.dayHeaders.get(k);
                    // Matching is by lowercased text, so the button label and the header day
                    // string must be the same word, such as "fri".
                    if (header.getDayOfWeek().toLowerCase().equals(dayOfWeek)) {

                        // The first day scrolls to 0; a later day scrolls to its header offset
                        // minus the left header width, e.g. offset 2400 and width 150 give 2250.
                        int start = 0;
                        if (k != 0) {
                            LandscapeTimetableFragment.DayHeader dayHeader = fragment.dayHeaders.get(k);
                            start = dayHeader.getTimeOffset() - leftHeaderWidth;
                        }
                        fragment.horizontalScrollView.smoothScrollTo(start, 0);
                        return;
                    }
                }
            }
        }
    }
}
