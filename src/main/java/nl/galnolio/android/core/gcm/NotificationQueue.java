package nl.galnolio.android.core.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.UUID;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.db.models.News;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

import org.json.JSONObject;

/**
 * Runs one message at a time, oldest first. New items go to the head of both lists and work is
 * taken from the tail, so the two lists stay paired by position.
 */
public class NotificationQueue {

  public static final String TAG = NotificationQueue.class.getSimpleName();

  private Context context;
  LinkedList<GcmMessage> pendingNotifications;
  LinkedList<AsyncTask> pendingTasks;

  private ApiCallback<JSONObject, VolleyError> listener = new SyncListener(this);

  public NotificationQueue(Context context) {
    this.context = context;
    this.pendingNotifications = new LinkedList<GcmMessage>();
    // A TaskQueue starts a task itself when it is added to an empty list.
    this.pendingTasks = new TaskQueue(this);
  }

  /**
   * Drops the finished message and task from the tail and starts the next oldest one. It must run
   * exactly once per task, or the queue stalls or skips a message. It and enqueue hold the queue's
   * lock, as they run on different threads.
   */
  final synchronized void onTaskFinished() {
    this.pendingNotifications.pollLast();
    this.pendingTasks.pollLast();
    AsyncTask nextTask = this.pendingTasks.peekLast();
    if (nextTask != null) {
      this.executeTask(nextTask);
    }
  }

  void executeTask(AsyncTask task) {
    // executeOnExecutor exists only from API 11, so older versions fall back to execute().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
  }

  /**
   * "artist" checks the Artist table and any other page checks News. A SQLException counts as
   * absent, and targetPage must not be null. When the row is absent and startLoadIfNot is set, a
   * sync starts and its callbacks finish the task, so the caller must not.
   */
  final boolean isInDatabase(String id, String targetPage, boolean startLoadIfNot) {
    boolean result = false;

    if (targetPage.equals("artist")) {
      Artist lastArtist = null;
      try {
        lastArtist = FestivalApp.getDbHelper().getArtistDao().queryForId(id);
      } catch (SQLException e) {
        // nothing
      }
      if (lastArtist != null) {
        result = true;
      } else if (startLoadIfNot) {
        Log.i(TAG, "GCM syncInfo() id:" + id + " is not present");
        ApiClient.syncNews(this.listener, SettingsStore.getSyncInfoSince());
      }
    } else {
      News lastNews = null;
      try {
        lastNews = FestivalApp.getDbHelper().getNewsDao().queryForId(id);
      } catch (SQLException e) {
        // nothing
      }
      if (lastNews != null) {
        result = true;
      } else if (startLoadIfNot) {
        Log.i(TAG, "GCM syncInfo() id:" + id + " is not present");
        ApiClient.syncNews(this.listener, SettingsStore.getSyncInfoSince());
      }
    }

    return result;
  }

  /**
   * Failures are swallowed so that a missing sound never stops the queue.
   */
  final void playDefaultSound() {
    try {
      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager
          .TYPE_NOTIFICATION);
      Ringtone ringtone = RingtoneManager.getRingtone(FestivalApp.getAppContext(), notification);
      ringtone.play();
    } catch (Exception e) {
      // nothing
    }
  }

  final void showNotification(GcmMessage item) {

    NotificationManager mNotificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Intent clearTasksIntent = new Intent(context, MainActivity.class);
    clearTasksIntent.setAction("nl.galnolio.android.core.FLAG_ACTIVITY_CLEAR_TASK");
    clearTasksIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    clearTasksIntent.putExtra("extraGCMTargetPage", item.getTargetPage());
    clearTasksIntent.putExtra("extraGCMID", item.getId());
    Log.d(TAG, "Send notification with params: tpage:" + item.getTargetPage() + " id:" +  item.getId() );

    // Need unique intents here because they would otherwise be reused for different notifications
    PendingIntent contentIntent = PendingIntent.getActivity(
        context, UUID.randomUUID().hashCode(), clearTasksIntent, 0);

    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(item.getMessage()))
            .setContentText(item.getMessage())
            .setAutoCancel(true);

    mBuilder.setContentIntent(contentIntent);
    // A random id keeps each notification from replacing an earlier one.
    mNotificationManager.notify(UUID.randomUUID().hashCode(), mBuilder.build());

  }

  /**
   * The message must be added before the task, because adding the task may start it at once, and
   * it reads the message from the tail.
   */
  public synchronized void enqueue(GcmMessage message) {
    NotificationTask task = new NotificationTask(this);
    pendingNotifications.addFirst(message);
    pendingTasks.addFirst(task);
  }

}
