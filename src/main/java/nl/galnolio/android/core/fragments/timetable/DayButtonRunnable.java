/*
 * Inflates custom_menu_item as a RadioButton and labels it with the header's weekday. It applies
 * the timetable typeface and appends the button to the MainActivity's custom menu. There is one
 * runnable per DayHeader, so buttons appear in the order the runnables run.
 */
package nl.galnolio.android.core.fragments.timetable;

import android.view.LayoutInflater;
import android.widget.RadioButton;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * Adds one day button to the activity's custom menu. It is posted, so it checks that the fragment
 * is still attached.
 */
class DayButtonRunnable implements Runnable {
    final LandscapeTimetableFragment fragment;
    final LandscapeTimetableFragment.DayHeader header;

    DayButtonRunnable(LandscapeTimetableFragment fragment, LandscapeTimetableFragment.DayHeader header) {
        this.fragment = fragment;
        this.header = header;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            // Inflated against the menu for its layout params but not attached, so inflate returns
            // the button itself and the addView below attaches it once.
            RadioButton dayButton = (RadioButton) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.custom_menu_item, fragment.getMainActivity().getCustomMenu(), false);
            // Labels are uppercased here. Listeners lowercase them again before comparing with day
            // headers.
            dayButton.setText(header.getDayOfWeek().toUpperCase());
            dayButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TIMETABLE_LANDSCAPE_CUSTOM_MENU_ITEM));
            fragment.getMainActivity().getCustomMenu().addView(dayButton);
        }
    }
}
