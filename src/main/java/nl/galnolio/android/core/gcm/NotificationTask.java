/*
 * Handles the oldest queued message on an AsyncTask thread. It shows the message at once, defers
 * it to a sync, or drops it. Each path ends in onTaskFinished, here or in the sync listeners, so
 * the next message can start.
 */
package nl.galnolio.android.core.gcm;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

class NotificationTask extends AsyncTask {

  final NotificationQueue owner;

  NotificationTask(NotificationQueue owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected Object doInBackground(Object[] params) {

    // The tail message is this task's own, because enqueue adds messages and tasks in step and
    // only the tail task runs.
    final GcmMessage item = owner.pendingNotifications.peekLast();
    if (!TextUtils.isEmpty(item.getTargetPage())) {
      if (!TextUtils.isEmpty(item.getId())) {
        if (owner.isInDatabase(item.getId(), item.getTargetPage(), true)) {
          Log.i(NotificationQueue.TAG, "GCM sendNotification() id:" + item.getId() + " is present");
          owner.showNotification(item);
          owner.playDefaultSound();
          owner.onTaskFinished();
        }
      } else {
        Log.i(NotificationQueue.TAG, "GCM sendNotification() id: null");
        owner.showNotification(item);
        owner.playDefaultSound();
        owner.onTaskFinished();
      }
    } else {
      // Nothing to show; let the next queued message run
      owner.onTaskFinished();
    }

    return null;
  }

}
