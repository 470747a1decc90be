/*
 * Opens the news details fragment when a news row is tapped. The id captured when the row was
 * bound is passed as the only argument, under the key "_id", through the adapter's MainActivity.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

class NewsClickListener implements View.OnClickListener {
	final NewsListAdapter adapter;
	final String id;

	NewsClickListener(NewsListAdapter adapter, String id) {
		this.adapter = adapter;
		this.id = id;
	}

	@Override
	public void onClick(View view) {
		List<KeyValue> args = new ArrayList<KeyValue>();
		args.add(new KeyValue("_id", id));
		adapter.getActivity().showFragmentWithArguments(adapter.getActivity().getNewsDetailsFragment(), args, true);
	}
}
