/*
 * Receives the reminder alarms. It reads the event extras that ArtistReminderTask and
 * ReminderScheduler put on the intent, deletes that event's stored row and then posts a runnable
 * that opens StartActivity with the same data. The fields hold the values between onReceive and
 * the later openStartActivity call.
 */
package nl.galnolio.android.core.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.StartActivity;
import nl.galnolio.android.core.db.models.ReminderEvent;

public class ReminderReceiver extends BroadcastReceiver {

    private static final String TAG = ReminderReceiver.class.getSimpleName();

    /**
     * Filled by onReceive and read by openStartActivity, which runs later from a Handler post.
     */
    private String artistId;
    private String artistName;
    private String artistPhotoUrl;
    private String stageName;
    private String performanceId;
    private Context context;


    public ReminderReceiver() {
        super();
    }

    /**
     * extraPerformanceId carries the event's _id.
     */
    final void openStartActivity() {
        Intent newIntent = new Intent(context, StartActivity.class);
        newIntent.putExtra("extraNotifyKey", true);
        newIntent.putExtra("extraPerformanceId", performanceId);
        newIntent.putExtra("extraArtistId", artistId);
        newIntent.putExtra("extraArtistName", artistName);
        newIntent.putExtra("extraArtistPhotoUrl", artistPhotoUrl);
        newIntent.putExtra("extraStageName", stageName);

        // A NEW_TASK flag is needed in both branches because the start comes from the receiver's
        // context and not from an activity.
        if (FestivalApp.isActive()) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // FLAG_ACTIVITY_CLEAR_TASK is only honoured from API 11, so on older versions this
            // custom broadcast is sent as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Intent killIntent = new Intent();
                killIntent.setAction("nl.galnolio.android.core.FLAG_ACTIVITY_CLEAR_TASK");
                context.sendBroadcast(killIntent);
            }
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(newIntent);
    }

    /**
     * Removing the row by _id means a fired reminder is not set again by rescheduleAllOnBoot.
     */
    private void deleteReminder(String performanceId) {
        try {
            DeleteBuilder<ReminderEvent, String> deleteBuilder = FestivalApp.getDbHelper().getReminderEventDao().deleteBuilder();
            Where<ReminderEvent, String> where = deleteBuilder.where();
            where.eq("_id", performanceId);
            deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        artistName = intent.getStringExtra("artist_name");
        artistPhotoUrl = intent.getStringExtra("artist_photo_url");
        stageName = intent.getStringExtra("stage_name");
        artistId = intent.getStringExtra("artist_id");
        performanceId = intent.getStringExtra("_id");
        this.context = context;
        Log.d(TAG, "onReceive: artistName:" + artistName + " stageName:" + stageName);

        // The row is deleted before the activity is opened, so it is gone even if the activity
        // start fails.
        deleteReminder(performanceId);

        // start the activity from a handler
        final Handler h = new Handler();
        // The Handler binds to the looper of the thread that runs onReceive, so openStartActivity
        // runs after onReceive returns.
        h.post(new ReminderReceiverRunnable(this));
    }
}
