/*
 * Opens the festival info detail fragment for the tapped row, passing the row's info id as its
 * only argument.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

class InfoClickListener implements View.OnClickListener {
    final InfoListAdapter adapter;
    final String infoId;

    InfoClickListener(InfoListAdapter adapter, String infoId) {




        this.adapter = adapter;
        this.infoId = infoId;
    }

    @Override
    public void onClick(View v) {
        // Show details fragment.
        List<KeyValue> extras = new ArrayList<>();
        extras.add(new KeyValue("info_id", infoId));

        // The activity comes from the adapter's context cast, so this needs the adapter to live in
        // MainActivity.
        adapter.getActivity().showFragmentWithArguments(adapter.getActivity().getFestivalInfoDetailFragment(), extras, true);
    }


}
