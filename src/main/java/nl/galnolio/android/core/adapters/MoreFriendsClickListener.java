/*
 * Handles a tap on the friends grid's More cell by passing the adapter's extraFriends to
 * appendFriends, which drops one entry, adds them all and notifies the change listener.
 */
package nl.galnolio.android.core.adapters;

import android.view.View;

class MoreFriendsClickListener implements View.OnClickListener {
    final FriendsAdapter adapter;

    MoreFriendsClickListener(FriendsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        adapter.appendFriends(adapter.extraFriends);
    }
}
