/*
 * Handles a tap on an RSVP option. It walks every child of myRsvpContainer, checking the one whose
 * id matches and unchecking the rest. For the match it records the pending id, the reminder code
 * and the status loaded from the database, then saves the pending RSVP and builds a reminder. It
 * then sends the choice to the server with RsvpRequestCallback, enqueues the reminder and logs an
 * event. The server callback later reads rsvpStatus and the artist from the same fragment.
 */
package nl.galnolio.android.core.fragments.artists;

import java.sql.SQLException;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.components.RsvpItemView;
import nl.galnolio.android.core.utils.network.ApiClient;
import nl.galnolio.android.core.utils.reminder.ReminderTaskBase;

class RsvpSelectionListener implements RsvpItemView.RsvpListener {
    final ArtistDetailsFragment fragment;

    RsvpSelectionListener(ArtistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRsvpClicked(final String statusId, int code) {
        // Every child is cast to RsvpItemView, so the container must hold only those views.
        for (int i = 0; i < fragment.myRsvpContainer.getChildCount(); i++) {
            final RsvpItemView rsvpItemView = (RsvpItemView) fragment.myRsvpContainer.getChildAt(i);
            // If no child has this id, all options end up unchecked and nothing is sent; if
            // several children share it, each one repeats the work below.
            if (!rsvpItemView.getRsvpId().equals(statusId)) {
                rsvpItemView.setChecked(false);
            } else {
                rsvpItemView.setChecked(true);
                fragment.pendingRsvpId = rsvpItemView.getRsvpId();
                fragment.reminderCode = rsvpItemView.getRsvpCode();
                try {
                    fragment.rsvpStatus = FestivalApp.getDbHelper().getRsvpStatusDao().queryForId(fragment.pendingRsvpId);
                } catch (SQLException e) {
                    // A failed lookup leaves rsvpStatus null, and rsvpStatus is read again for the
                    // event name and by RsvpRequestCallback.
                    fragment.rsvpStatus = null;
                    e.printStackTrace();
                }

                // pendingRsvpId, reminderCode and rsvpStatus are all assigned before savePendingRsvp
                // and createReminder are called.
                fragment.savePendingRsvp();
                final ReminderTaskBase task = fragment.createReminder();
                final String itemId;
                // For artist content the item id is the artist's; otherwise it is the
                // performance's when one is set, and null when none is.
                if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
                    itemId = fragment.artist.getId();
                } else if (fragment.performance != null) {
                    itemId = fragment.performance.getId();
                } else {
                    itemId = null;
                }
                ApiClient.setMyRsvp(new RsvpRequestCallback(this), fragment.reminderCode, itemId);
                // A null reminder is simply not scheduled; the server request has already been
                // sent either way.
                if (task != null) {
                    FestivalApp.getReminderScheduler().enqueueTask(task);
                }
                // The label reads "rsvp: <status name> artist:<artist name>", built from the
                // fields set above.
                FestivalApp.sendEvent("UI", "onClick", "rsvp: " + fragment.rsvpStatus.getName() + " artist:" + fragment.artist.getName());
            }
        }
    }

}
