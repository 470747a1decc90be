/*
 * Reloads the artist list when the filter dialog closes, reaching the fragment through the
 * FilterClickListener that created it, so the newly chosen filters take effect.
 */
package nl.galnolio.android.core.fragments.artists;

import android.content.DialogInterface;
import android.util.Log;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FilterClickListener owner;

    DialogDismissListener(FilterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(ArtistsFragment.TAG, "reloadList");
        owner.fragment.reloadList();
    }
}
