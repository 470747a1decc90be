/*
 * Click handler that reports its RsvpItemView's current id and code to that view's listener on
 * every click.
 */
package nl.galnolio.android.core.components;

import android.view.View;

class RsvpItemClickListener implements View.OnClickListener {

    final RsvpItemView itemView;

    RsvpItemClickListener(RsvpItemView view) {
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        itemView.notifyListener(itemView.getRsvpId(), itemView.getRsvpCode());
    }
}
