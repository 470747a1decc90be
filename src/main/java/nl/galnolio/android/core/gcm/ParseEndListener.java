/*
 * Runs once synced data has been parsed into the database. It checks again for the oldest
 * message's row, this time without starting another sync, and shows the notification if the row is
 * found.
 */
package nl.galnolio.android.core.gcm;

import android.util.Log;

import nl.galnolio.android.core.db.DbHelper;

class ParseEndListener implements DbHelper.EndParseListener {
  final SyncListener owner;

  ParseEndListener(SyncListener owner) {
    this.owner = owner;
  }

  @Override
  public void onEndParse() {
    Log.i(NotificationQueue.TAG, "GCM DbHelper onEndParse()");
    GcmMessage lastItem = owner.owner.pendingNotifications.peekLast();
    if (owner.owner.isInDatabase(lastItem.getId(), lastItem.getTargetPage(), false)) {
      Log.i(NotificationQueue.TAG, "GCM sendNotification() id:" + lastItem.getId() + " is present");
      owner.owner.showNotification(lastItem);
      owner.owner.playDefaultSound();
    } else {
      Log.i(NotificationQueue.TAG, "GCM id: null");
    }

    // Both branches reach this, so a row that is still missing drops the message and the queue
    // moves on.
    owner.owner.onTaskFinished();
  }
}
