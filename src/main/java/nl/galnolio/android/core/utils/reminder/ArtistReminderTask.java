/*
 * Creates or removes the alarm reminders for all performances of one artist, depending on the
 * state that the RSVP code selects. ReminderTask calls load, persist and schedule in that order,
 * on a background thread. Load fills the events list, from a fresh joined SQL query when creating
 * and from the stored ReminderEvent rows when deleting. Persist writes or deletes those rows, and
 * schedule sets or cancels one AlarmManager broadcast per event. The events list is the only state
 * passed between the three steps.
 */
package nl.galnolio.android.core.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.ReminderEvent;

public class ArtistReminderTask extends ReminderTaskBase {

    /**
     * Used both as the SQL argument and as the delete filter, so create and delete always work on
     * the same artist's rows.
     */
    private String artistId;
    /**
     * Set only by queryEventsFromDatabase and closed and cleared by readEventsFromCursor, so it
     * must never outlive one load call.
     */
    private Cursor cursor;
    // reminder events of this artist:
    private List<ReminderEvent> events;

    /**
     * updateStateFor reads the codes from FestivalApp's reminder scheduler, so that scheduler must
     * exist before this task is built.
     */
    public ArtistReminderTask(String artistId, int rsvpCode) {
        this.artistId = artistId;
        updateStateFor(rsvpCode);
    }

    /**
     * Joins the artist and stage names onto each performance so the reminder can be shown without
     * further lookups. The LEFT OUTER joins keep a performance even when it has no artist or stage
     * row; its names then read as null.
     */
    private void queryEventsFromDatabase() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT `performances`.*, `artists`.name as artist_name, `artists`.listImageUrl as artist_photo_url, `stages`.name as stage_name");
        sb.append(" FROM `performances` LEFT OUTER JOIN `artists` ON `performances`.`artist_id` = `artists`.`_id`");
        sb.append(" LEFT OUTER JOIN `stages` ON `performances`.`stage_id` = `stages`.`_id`");
        // Only performances whose reminder time is still ahead are kept. For example, with now at
        // 1,000,000 ms and a delay of 600,000 ms, start_time must exceed 1,600,000.
        sb.append(" WHERE `performances`.`artist_id`=? AND `performances`.`start_time`>"+(System.currentTimeMillis() + FestivalApp.getReminderScheduler().getDelay()));

        Log.d(TAG, "generate new contentCursor, sql query: " + sb.toString());
        String[] args = { artistId };
        cursor = FestivalApp.getDbHelper().getReadableDatabase().rawQuery(sb.toString(), args);
    }

    /**
     * Events stays null when the cursor has no rows, and both persist and schedule then do
     * nothing. The list is created lazily inside the loop for that reason.
     */
    private void readEventsFromCursor() {
        while (cursor.moveToNext()) {
            if (events == null) {
                events = new ArrayList<ReminderEvent>();
            }
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String artistId = cursor.getString(cursor.getColumnIndex("artist_id"));
            String artistName = cursor.getString(cursor.getColumnIndex("artist_name"));
            String artistPhotoUrl = cursor.getString(cursor.getColumnIndex("artist_photo_url"));
            String stageName = cursor.getString(cursor.getColumnIndex("stage_name"));
            long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));

            ReminderEvent event = new ReminderEvent(id, artistId, artistName, artistPhotoUrl, stageName, startTime);
            events.add(event);
        }
        // Closing here frees the database cursor right after the rows are copied, and clearing the
        // field prevents reuse of a closed cursor.
        cursor.close();
        cursor = null;
    }

    /**
     * Reads the reminder rows stored earlier for this artist, which is what the delete path must
     * cancel. On an SQLException events keeps its previous value, normally null.
     */
    private void queryEventsFromDao() {
        try {
            events = FestivalApp.getDbHelper().getReminderEventDao().queryBuilder().where().eq("artist_id", artistId).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        if (getState() == ReminderState.CREATE_OR_UPDATE) {
            this.queryEventsFromDatabase();
            this.readEventsFromCursor();
        }
        else {
            this.queryEventsFromDao();
        }
    }

    /**
     * Alarms fire at startTime minus the scheduler delay, which is the same offset used as the
     * filter in queryEventsFromDatabase.
     */
    @Override
    public void schedule(AlarmManager alarmManager) {
        if (getState() == ReminderState.CREATE_OR_UPDATE) {
            if (events != null) {
                for (ReminderEvent event : events) {
                    Context context = FestivalApp.getAppContext();
                    Intent notificationIntent = new Intent(context, ReminderReceiver.class);
                    notificationIntent.setAction(event.getId()); // a distinct action per event keeps the pending intents apart
                    notificationIntent.putExtra("_id", event.getId());
                    notificationIntent.putExtra("artist_id", event.getArtistId());
                    notificationIntent.putExtra("artist_name", event.getArtistName());
                    notificationIntent.putExtra("stage_name", event.getStageName());
                    notificationIntent.putExtra("start_time", event.getStartTime());
                    notificationIntent.putExtra("artist_photo_url", event.getArtistPhotoUrl());
                    // FLAG_CANCEL_CURRENT replaces an existing pending intent for the same event
                    // id, so rescheduling refreshes the extras instead of keeping the old ones.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    alarmManager.set(AlarmManager.RTC_WAKEUP, event.getStartTime() - FestivalApp.getReminderScheduler().getDelay(), contentIntent);

                    Log.d(TAG, "added event "+event.getArtistName()+" - "+event.getId());
                }
            }
        }
        else {
            if (events != null) {
                for (ReminderEvent event : events) {
                    Context context = FestivalApp.getAppContext();
                    Intent notificationIntent = new Intent(context, ReminderReceiver.class);
                    notificationIntent.setAction(event.getId()); // matches the pending intent created when scheduling
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // The intent carries only the action, because extras are not part of
                    // pending-intent matching. The alarm set a day ahead is cancelled at once,
                    // together with the pending intent itself.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, contentIntent);
                    alarmManager.cancel(contentIntent);
                    contentIntent.cancel();
                }
            }
        }
    }

    /**
     * Writes the rows that rescheduleAllOnBoot and ReminderReceiver read later. In the delete
     * branch every row of the artist is removed, but only when load found some.
     */
    @Override
    public void persist() {
        if (getState() == ReminderState.CREATE_OR_UPDATE) {
            // persist events to db:
            if (events != null) {
                for (ReminderEvent event : events) {
                    try {
                        // createOrUpdate makes a repeated sync of the same artist overwrite rows
                        // by id instead of adding duplicates. A failure on one event is logged and
                        // the loop continues.
                        FestivalApp.getDbHelper().getReminderEventDao().createOrUpdate(event);
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // remove events from db:
            if (events != null && events.size() > 0) {
                try {
                    DeleteBuilder<ReminderEvent, String> deleteBuilder = FestivalApp.getDbHelper().getReminderEventDao().deleteBuilder();
                    Where<ReminderEvent, String> where = deleteBuilder.where();
                    where.eq("artist_id", artistId);
                    deleteBuilder.delete();
                }
                catch (SQLException  e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
