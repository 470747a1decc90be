/*
 * Opens the food fragment for one list row, using the adapter and row id captured when the row was
 * bound.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

class FoodClickListener implements View.OnClickListener {
	final FoodListAdapter adapter;
	final String id;

	FoodClickListener(FoodListAdapter adapter, String id) {
		this.adapter = adapter;
		this.id = id;
	}

	@Override
	public void onClick(View view) {
		List<KeyValue> args = new ArrayList<KeyValue>();
		// The food fragment receives the id under the key place_id, not _id.
		args.add(new KeyValue("place_id", id));
		// getActivity casts the adapter's context, so a click throws ClassCastException unless the
		// adapter was built with a MainActivity.
		adapter.getActivity().showFragmentWithArguments(adapter.getActivity().getFoodFragment(), args, true);
	}
}
