/*
 * Captures the details fragment and an id when created. On click it goes through the fragment's
 * MainActivity to the full bio fragment, which receives that id as its only argument.
 */
package nl.galnolio.android.core.fragments.artists;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.utils.KeyValue;

/**
 * Opens the artist full bio fragment, passing the given id under the "id" argument.
 */
class FullBioClickListener implements View.OnClickListener {
    final ArtistDetailsFragment fragment;
    final String id;

    FullBioClickListener(ArtistDetailsFragment fragment, String id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        List<KeyValue> arguments = new ArrayList<KeyValue>();
        arguments.add(new KeyValue("id", id));
        fragment.getMainActivity().showFragmentWithArguments(fragment.getMainActivity().getArtistFullBioFragment(), arguments, true);
    }
}
