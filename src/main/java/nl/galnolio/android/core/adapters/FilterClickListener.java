/*
 * Toggles one filter row when it is tapped. It flips the checkbox, then switches the icon between
 * the selected and unselected URL and the name between the bold and regular typeface. Finally it
 * writes the new state into the FilterAllowed item.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.utils.TypefaceHelper;

class FilterClickListener implements View.OnClickListener {

    final FilterListAdapter adapter;
    final FilterListAdapter.FilterViewHolder holder;
    final FilterAllowed filterItem;


    FilterClickListener(FilterListAdapter adapter, FilterListAdapter.FilterViewHolder holder, FilterAllowed filterItem) {
        this.adapter = adapter;
        this.holder = holder;
        this.filterItem = filterItem;
    }

    @Override
    public void onClick(View v) {

        boolean isChecked = holder.getCheckBox().isChecked();
        holder.getCheckBox().setChecked(!isChecked);
        // The state is read back after setChecked, so the icon and typeface follow the checkbox's
        // new value.
        if (!holder.getCheckBox().isChecked()) {
            holder.loadIcon(filterItem.getFilter().getUnselectedIconUrl());
            holder.getNameView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_ITEM_REGULAR));
        } else {
            holder.getNameView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_ITEM_BOLD));
            holder.loadIcon(filterItem.getFilter().getIconUrl());
        }

        // The model must hold the state because getView rebuilds checkbox, icon and typeface from
        // item.isChecked() whenever the row is recycled.
        filterItem.setChecked(holder.getCheckBox().isChecked());
    }
}
