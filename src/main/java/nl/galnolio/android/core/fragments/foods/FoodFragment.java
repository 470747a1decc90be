/*
 * Reuses PlaceFragment's whole view and replaces only the action-bar title, after the parent has
 * built the view.
 */
package nl.galnolio.android.core.fragments.foods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.map.PlaceFragment;

/**
 * Shows the food or drinks place passed under "place_id", as the map's place screen does, under
 * the food and drinks title.
 */
public class FoodFragment extends PlaceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView, so this title replaces any title the parent set while
        // building the view.
        setActionBarTitle(getString(R.string.food_drinks));
        return view;
    }
}
