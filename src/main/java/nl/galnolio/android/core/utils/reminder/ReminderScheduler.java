/*
 * Coordinates reminder work. enqueueTask wraps each ReminderTaskBase in a ReminderTask and pushes
 * it onto a TaskQueue, which starts a task only when the queue was empty. Each finished task then
 * starts the next one, so the tasks run one at a time, oldest first. The shared delay sets how far
 * before a performance each alarm fires. rescheduleAllOnBoot rebuilds the alarms from the stored
 * reminder rows.
 */
package nl.galnolio.android.core.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.ReminderEvent;

public class ReminderScheduler {

    public static final String TAG = ReminderScheduler.class.getSimpleName();
    
    Context context;
    /**
     * Offset in Milliseconds. That value determines how far the reminder is set
     * in front of the actual performance time.
     */
    private long delay = 0;
    /**
     * RSVP codes that turn a task into CREATE_OR_UPDATE in ReminderTaskBase.updateStateFor. Any
     * other code means DELETE.
     */
    private int[] reminderRsvpCodes;

    /**
     * Holds a TaskQueue, so addFirst goes through its override. The head gets the newest task and
     * the tail is the one running.
     */
    LinkedList<AsyncTask> taskQueue;

    public ReminderScheduler(Context context, int[] reminderRsvpCodes) {
        this.reminderRsvpCodes = reminderRsvpCodes;
        this.context = context;
        taskQueue = new TaskQueue(this);
    }

    public int[] getReminderRsvpCodes() {
        return reminderRsvpCodes;
    }

    /**
     * determine gap in milliseconds between set reminder time and actual performance start time
     */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void enqueueTask(ReminderTaskBase reminder) {
        ReminderTask task = new ReminderTask(this, reminder);
        // The task starts at once only when the queue was empty. Otherwise it waits until the
        // earlier tasks finish.
        taskQueue.addFirst(task);
    }

    /**
     * Alarms are cleared when the device restarts, so this rebuilds them from the stored
     * ReminderEvent rows.
     */
    public void rescheduleAllOnBoot() {
        Log.d(TAG, "initOnBoot");

        List<ReminderEvent> events = null;
        try {
            // Delete all entries whose reminder time has passed:
            DeleteBuilder<ReminderEvent, String> deleteBuilder = FestivalApp.getDbHelper().getReminderEventDao().deleteBuilder();
            // Deletes every row whose reminder time is already past. For example, with a delay of
            // 900,000 ms, an event starting within the next 15 minutes is removed.
            Where<ReminderEvent, String> where = deleteBuilder.where();
            where.lt("start_time", System.currentTimeMillis() + getDelay());
            deleteBuilder.delete();

            events = FestivalApp.getDbHelper().getReminderEventDao().queryForAll();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // events stays null if the delete or the query failed, and then no alarm is set.
        if (events != null) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (ReminderEvent event : events) {
                Intent notificationIntent = new Intent(context, ReminderReceiver.class);
                // The intent matches the one built in ArtistReminderTask.schedule, so
                // ReminderReceiver reads the same extras and a later delete cancels the same
                // pending intent.
                notificationIntent.setAction(event.getId()); // a distinct action per event keeps the pending intents apart
                notificationIntent.putExtra("_id", event.getId());
                notificationIntent.putExtra("artist_id", event.getArtistId());
                notificationIntent.putExtra("artist_name", event.getArtistName());
                notificationIntent.putExtra("stage_name", event.getStageName());
                notificationIntent.putExtra("start_time", event.getStartTime());
                notificationIntent.putExtra("artist_photo_url", event.getArtistPhotoUrl());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // The delay is read through FestivalApp's scheduler instance and not from this
                // one.
                manager.set(AlarmManager.RTC_WAKEUP, event.getStartTime() - FestivalApp.getReminderScheduler().getDelay(), pendingIntent);

                Log.d(TAG, "added event "+event.getArtistName()+" - "+event.getId());
            }
        }
    }

    /**
     * From Honeycomb on, plain execute would use the shared serial executor, so the thread pool is
     * named here. The order between reminder tasks comes from the queue, not from the executor.
     */
    void runTask(AsyncTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    /**
     * Uses plain execute, unlike runTask, and does not go through the task queue.
     */
    public static void startRsvpSync() {
        RsvpSyncTask rsvpSyncTask = new RsvpSyncTask();
        rsvpSyncTask.execute();
    }
}
