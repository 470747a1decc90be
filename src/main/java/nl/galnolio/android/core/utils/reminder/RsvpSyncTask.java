/*
 * Rebuilds reminders from the RSVP states in the database, but only when alert notifications are
 * enabled in SettingsStore. It looks up the status rows for codes 3 and 4 and finds every artist
 * or performance marked with either one. For each of them it enqueues a reminder task on
 * FestivalApp's scheduler. Artist mode creates ArtistReminderTask instances; any other content
 * type creates PerformanceReminderStub tasks, which do nothing. The scheduler's queue then runs
 * these tasks one by one.
 */
package nl.galnolio.android.core.utils.reminder;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.db.models.RsvpStatus;
import nl.galnolio.android.core.utils.SettingsStore;

final class RsvpSyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        // sync current rsvp states with current artist, and performance models

        if (SettingsStore.isAlertsNotifications()) {
            // look up the rsvp statuses with codes 3 and 4
            try {
                Dao<RsvpStatus, String> dao = FestivalApp.getDbHelper().getRsvpStatusDao();
                QueryBuilder<RsvpStatus, String> qb = dao.queryBuilder();
                // A fresh query builder is made for each code so the second where clause does not
                // add to the first.
                qb.where().eq("code", 3);
                RsvpStatus rsvpStatusGoing = dao.queryForFirst(qb.prepare());
                qb = dao.queryBuilder();
                qb.where().eq("code", 4);
                RsvpStatus rsvpStatusFavorite = dao.queryForFirst(qb.prepare());

                // The content type decides which kind of row carries the RSVP status and so which
                // task class is used.
                if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
                    try {
                        Where where = FestivalApp.getDbHelper().getArtistDao().queryBuilder().where();
                        // The or-query returns the rows with either status in a single list,
                        // without duplicates, because each row has one rsvp_status_id.
                        List<Artist> artists = where.eq("rsvp_status_id", rsvpStatusFavorite.getId()).or().eq("rsvp_status_id", rsvpStatusGoing.getId()).query();

                        for (Artist artist : artists) {
                            RsvpStatus rsvpStatus = dao.queryForId(artist.getRsvpStatusId());
                            // The status code decides the task: the scheduler's reminder RSVP
                            // codes create or update reminders, all others delete them.
                            ReminderTaskBase reminderTask = new ArtistReminderTask(artist.getId(), rsvpStatus.getCode());
                            FestivalApp.getReminderScheduler().enqueueTask(reminderTask);
                        }
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        Where where = FestivalApp.getDbHelper().getPerformanceDao().queryBuilder().where();
                        List<Performance> performances = where.eq("rsvp_status_id", rsvpStatusFavorite.getId()).or().eq("rsvp_status_id", rsvpStatusGoing.getId()).query();

                        for (Performance performance : performances) {
                            RsvpStatus rsvpStatus = FestivalApp.getDbHelper().getRsvpStatusDao().queryForId(performance.getRsvpStatusId());
                            // The task is queued like the artist ones, but its load, persist and
                            // schedule methods are empty, so no alarm is set.
                            ReminderTaskBase reminderTask = new PerformanceReminderStub(performance.getId(), rsvpStatus.getCode());
                            FestivalApp.getReminderScheduler().enqueueTask(reminderTask);
                        }
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only calls AsyncTask's own onPostExecute, which does nothing with the null result.
     */
    protected void finishSync(String result){
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        finishSync(result);
    }
}
