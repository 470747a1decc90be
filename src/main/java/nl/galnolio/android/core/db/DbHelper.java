/*
 * Keeps the app's local SQLite store, made of eleven ORMLite tables, and merges server JSON into
 * it. The store can be created, dropped and rebuilt, emptied, or replaced by a prebuilt file from
 * the assets. parseData writes each JSON section to its table in one DAO batch and sets a flag in
 * progressMap while it works. Each put into progressMap checks whether every flag is false. When
 * they are, it recomputes performance announcement times and fires the one-shot EndParseListener.
 * parseMyRsvp writes the user's RSVP answers onto artist or performance rows, depending on the
 * app's content type.
 */
package nl.galnolio.android.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.db.models.Filter;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.db.models.Help;
import nl.galnolio.android.core.db.models.Info;
import nl.galnolio.android.core.db.models.News;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.db.models.Place;
import nl.galnolio.android.core.db.models.ReminderEvent;
import nl.galnolio.android.core.db.models.RsvpStatus;
import nl.galnolio.android.core.db.models.Stage;
import nl.galnolio.android.core.utils.SettingsStore;

import org.json.JSONObject;

public class DbHelper  extends OrmLiteSqliteOpenHelper {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();
    /**
     * One-shot callback, run by endParseListenerAction and then cleared; parseData overwrites it
     * on every call.
     */
    private EndParseListener endParseListener;

    /**
     * Used both as the SQLite file name and as the asset name that copyDatabase reads.
     */
    private final static String DATABASE_NAME = "base.db";

    /**
     * Any change to this value runs onUpgrade on the next open, and onUpgrade drops and recreates
     * every table.
     */
    private final static int DATABASE_VERSION = 15;

    /**
     * Each DAO field starts null and is filled once by its getter, then reused.
     */
    private Dao<Place, String>placeDao;
    private Dao<Artist, String> artistDao;
    private Dao<Performance, String> performanceDao;
    private Dao<Stage, String> stageDao;
    private Dao<Filter, String> filterDao;
    private Dao<FilterAllowed, String> filterAllowedDao;
    private Dao<RsvpStatus, String> rsvpStatusDao;
    private Dao<Help, String> helpDao;
    private Dao<News, String> newsDao;
    private Dao<Info, String> infoDao;
    private Dao<ReminderEvent, String> reminderEventDao;

    /**
     * Ignores both the result and any error, so the image loader calls it only to start the
     * download.
     */
    ImageLoader.ImageListener stubImageListener = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        }
    };

    /**
     * HashMap subclass whose put doubles as the completion check. Keys are section numbers (0 for
     * parseData as a whole, 1 to 10 for its sections) and true means in progress. After every put,
     * if no flag is true, the announcement times are refilled and the listener is fired. Keys are
     * never removed, so flags from earlier parses stay in the map as false.
     */
    HashMap<Integer, Boolean> progressMap = new HashMap<Integer, Boolean>(){
        @Override
        public Boolean put(Integer key, Boolean value) {
            // The value is stored first so the check below already sees it.
            Boolean retVal = super.put(key, value);
            if(!isProgress()){
                fillInAnnouncementField();
                endParseListenerAction();
            }
            return retVal;
        }
    };

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns true as soon as any flag is true. It returns false for an empty map or one holding
     * only false values.
     */
    final boolean isProgress(){
        for(Integer integer : progressMap.keySet()){
            if(progressMap.get(integer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the store empty before anything is deleted. If one clear throws, the tables after it
     * keep their rows and the empty flag stays true.
     */
    public void clearDataBase(){
        SettingsStore.setEmpty(true);
        try {
            TableUtils.clearTable(connectionSource, Place.class);
            Log.d(TAG, "Clear table: places");
            TableUtils.clearTable(connectionSource, Artist.class);
            Log.d(TAG, "Clear table: artists");
            TableUtils.clearTable(connectionSource, Performance.class);
            Log.d(TAG, "Clear table: performances");
            TableUtils.clearTable(connectionSource, RsvpStatus.class);
            Log.d(TAG, "Clear table: rsvp_statuses");
            TableUtils.clearTable(connectionSource, Filter.class);
            Log.d(TAG, "Clear table: filters");
            TableUtils.clearTable(connectionSource, FilterAllowed.class);
            Log.d(TAG, "Clear table: filters_allowed");
            TableUtils.clearTable(connectionSource, Stage.class);
            Log.d(TAG, "Clear table: stages");
            TableUtils.clearTable(connectionSource, Help.class);
            Log.d(TAG, "Clear table: help");
            TableUtils.clearTable(connectionSource, News.class);
            Log.d(TAG, "Clear table: news");
            TableUtils.clearTable(connectionSource, Info.class);
            Log.d(TAG, "Clear table: info");
            TableUtils.clearTable(connectionSource, ReminderEvent.class);
            Log.d(TAG, "Clear table: reminder_events");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the database file with the bundled asset copy, in 4096-byte chunks.
     */
    public void copyDatabase(){

        // Resolves the same path the helper opens, because DATABASE_NAME also names the asset.
        String outFileName = FestivalApp.getAppContext().getDatabasePath(DATABASE_NAME)
                .getAbsolutePath();

        try {
            InputStream input = FestivalApp.getAppContext().getAssets().open(DATABASE_NAME);
            OutputStream output = new FileOutputStream(outFileName);
            byte[] buffer = new byte[4096];

            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            input.close();
            // Reached only after the streams are flushed and closed without an IOException, so a
            // failed copy leaves the empty flag unchanged.
            SettingsStore.setEmpty(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field after the call means a later moment when all flags are false will not
     * call the same listener again.
     */
    public void endParseListenerAction(){
        if(endParseListener != null){
            endParseListener.onEndParse();
            endParseListener = null;
        }
    }

    /**
     * Gives each performance an announcement time. An artist's first performance gets a fixed base
     * instant, and each later one gets the end time of the artist's previous performance. Example:
     * an artist playing 10:00–11:00 and then 14:00–15:00 gets the base for the first row and the
     * 11:00 end time for the second. The rows are then written back in one batch.
     */
    public void fillInAnnouncementField(){

        final List<Performance> performanceList = new ArrayList<Performance>();


        // Sorting by artist and then start time groups each artist's rows together in order, which
        // the reset on an artist change below depends on.
        StringBuilder sql = new StringBuilder()
                .append("SELECT `performances`.* FROM `performances`")
                .append(" ORDER BY `artist_id` ASC, `start_time` ASC");

        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), new String[]{});
        String previousArtistId = "";
        long time = 0;
        for (int i = 0; i< cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String artistId = cursor.getString(cursor.getColumnIndex("artist_id"));
            // A new artist starts its announcement time over from the base date
            if(!previousArtistId.equals(artistId)){
                try {
                    // The base is midnight on 1 January 2014, parsed in the device's default time
                    // zone.
                    time = new SimpleDateFormat("yyyy").parse("2014").getTime();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                previousArtistId = artistId;
            }

            // Rebuilds the Performance from the row's columns so the batch below can write it back
            // with the new announcement time.
            Performance performance = new Performance(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString( cursor.getColumnIndex("artist_id")),
                    cursor.getString( cursor.getColumnIndex("stage_id")),
                    cursor.getString( cursor.getColumnIndex("date")),
                    cursor.getLong( cursor.getColumnIndex("date_in_millis")),
                    cursor.getLong( cursor.getColumnIndex("start_time")),
                    cursor.getLong( cursor.getColumnIndex("end_time")),
                    cursor.getString( cursor.getColumnIndex("name")),
                    cursor.getString( cursor.getColumnIndex("description")),
                    cursor.getString( cursor.getColumnIndex("rsvp_status_id"))
            );

            performance.setAnnouncementTime(time);
            performanceList.add(performance);
            // Carried into the next row, which is only used if that row belongs to the same
            // artist.
            time = performance.getEndTime();
        }
        // The cursor is closed before the writes, so reading and writing never overlap.
        cursor.close();
        try {
            // callBatchTasks runs all the upserts in one batch before returning. An exception in
            // it is only printed, and the rows keep their old announcement times.
            getPerformanceDao().callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    for(Performance performance : performanceList){
                        getPerformanceDao().createOrUpdate(performance);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every DAO getter works the same way: it creates the DAO on first use through ORMLite's
     * getDao and caches it in its field. A failed creation throws SQLException and leaves the
     * field null, so the next call tries again.
     */
    public Dao<Artist, String> getArtistDao() throws SQLException {
        if (artistDao == null) {
            artistDao = getDao(Artist.class);
        }
        return artistDao;
    }

    public Dao<FilterAllowed, String> getFilterAllowedDao() throws SQLException {
        if (filterAllowedDao == null) {
            filterAllowedDao = getDao(FilterAllowed.class);
        }
        return filterAllowedDao;
    }

    public Dao<Filter, String> getFilterDao() throws SQLException {
        if (filterDao == null) {
            filterDao = getDao(Filter.class);
        }
        return filterDao;
    }

    public Dao<Help, String> getHelpDao() throws SQLException {
        if (helpDao == null) {
            helpDao = getDao(Help.class);
        }
        return helpDao;
    }

    public Dao<Info, String> getInfoDao() throws SQLException {
        if (infoDao == null) {
            infoDao = getDao(Info.class);
        }
        return infoDao;
    }

    public Dao<News, String> getNewsDao() throws SQLException {
        if (newsDao == null) {
            newsDao = getDao(News.class);
        }
        return newsDao;
    }

    /**
     * fillInAnnouncementField and the performance branches of parseData and parseMyRsvp also call
     * this from inside their own batch callables.
     */
    public Dao<Performance, String> getPerformanceDao() throws SQLException {
        if (performanceDao == null) {
            performanceDao = getDao(Performance.class);
        }
        return performanceDao;
    }

    public Dao<Place, String> getPlaceDao() throws SQLException {
        if (placeDao == null) {
            placeDao = getDao(Place.class);
        }
        return placeDao;
    }

    public Dao<ReminderEvent, String> getReminderEventDao() throws SQLException {
        if (reminderEventDao == null) {
            reminderEventDao = getDao(ReminderEvent.class);
        }
        return reminderEventDao;
    }

    public Dao<RsvpStatus, String> getRsvpStatusDao() throws SQLException {
        if (rsvpStatusDao == null) {
            rsvpStatusDao = getDao(RsvpStatus.class);
        }
        return rsvpStatusDao;
    }

    public Dao<Stage, String> getStageDao() throws SQLException {
        if (stageDao == null) {
            stageDao = getDao(Stage.class);
        }
        return stageDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Set before the tables are created, so the store counts as empty even if a creation
            // below fails. Tables after a failed one are not created.
            SettingsStore.setEmpty(true);
            TableUtils.createTable(connectionSource, Place.class);
            Log.d(TAG, "Create new table: places");
            TableUtils.createTable(connectionSource, Artist.class);
            Log.d(TAG, "Create new table: artists");
            TableUtils.createTable(connectionSource, Performance.class);
            Log.d(TAG, "Create new table: performances");
            TableUtils.createTable(connectionSource, RsvpStatus.class);
            Log.d(TAG, "Create new table: rsvp_statuses");
            TableUtils.createTable(connectionSource, Filter.class);
            Log.d(TAG, "Create new table: filters");
            TableUtils.createTable(connectionSource, FilterAllowed.class);
            Log.d(TAG, "Create new table: filters_allowed");
            TableUtils.createTable(connectionSource, Stage.class);
            Log.d(TAG, "Create new table: stages");
            TableUtils.createTable(connectionSource, Help.class);
            Log.d(TAG, "Create new table: help");
            TableUtils.createTable(connectionSource, News.class);
            Log.d(TAG, "Create new table: news");
            TableUtils.createTable(connectionSource, Info.class);
            Log.d(TAG, "Create new table: info");
            TableUtils.createTable(connectionSource, ReminderEvent.class);
            Log.d(TAG, "Create new table: reminder_events");
        } catch (SQLException e) {
            Log.e(TAG, "Could not create new table: ", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.d(TAG, "onUpgrade new version 15");
            // The true argument tells ORMLite to ignore errors, so a table that does not exist
            // does not stop the drops.
            TableUtils.dropTable(connectionSource, Place.class, true);
            TableUtils.dropTable(connectionSource, Artist.class, true);
            TableUtils.dropTable(connectionSource, Performance.class, true);
            TableUtils.dropTable(connectionSource, RsvpStatus.class, true);
            TableUtils.dropTable(connectionSource, Filter.class, true);
            TableUtils.dropTable(connectionSource, FilterAllowed.class, true);
            TableUtils.dropTable(connectionSource, Stage.class, true);
            TableUtils.dropTable(connectionSource, Help.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, Info.class, true);
            TableUtils.dropTable(connectionSource, ReminderEvent.class, true);

            // Reuses the create path, which also marks the store empty again.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not upgrade the table for Thing", e);
        }
    }

    /**
     * Merges one sync payload. Every section whose key is present and not null is upserted or
     * deleted row by row, by its isDeleted flag, inside a DAO batch. Sections run one after
     * another on the calling thread. Because each batch returns only when its loop is done, the
     * announcement refill and listener run just once, at the final reset of flag 0.
     */
    public void parseData(final JSONObject data, EndParseListener endParseListener){
        // Replaces any listener registered through setEndParseListener.
        this.endParseListener = endParseListener;
        // Holding flag 0 true until the last line stops a section's reset from counting as the end
        // of the whole parse.
        progressMap.put(0, true);
        // Define Sync Type
        if(!data.isNull("sync_type")){
            String syncType = data.optString("sync_type");
            // The sync type is only logged and does not change how the sections below are handled.
            Log.d(TAG, syncType);
        }
        // Define Since
        if(!data.isNull("since")){
            // Stored only when the key is present and not null, so a payload without it keeps the
            // previous value.
            SettingsStore.setSyncInfoSince(data.optLong("since"));
        }

        // Parse Artists
        if(!data.isNull("artists")) {
            final List<Artist> artistsList = Artist.parseList(data.optJSONArray("artists"));
            try {

                // Set before the batch starts. The callable sets it back to false as its last
                // step.
                progressMap.put(1, true);

                FestivalApp.getDbHelper().getArtistDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // Each artist has its own try, so one failing row is printed and the rest
                        // of the list is still written.
                        for (Artist model : artistsList) {
                            try {
                                if (model.isDeleted()) {
                                    FestivalApp.getDbHelper().getArtistDao().deleteById(model.getId());
                                } else {
                                    // The sync carries no RSVP: a re-sent artist keeps the local one.
                                    Artist stored = FestivalApp.getDbHelper().getArtistDao().queryForId(model.getId());
                                    if (stored != null) {
                                        model.setRsvpStatusId(stored.getRsvpStatusId());
                                    }
                                    FestivalApp.getDbHelper().getArtistDao().createOrUpdate(model);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // This put runs the completion check, which finds flag 0 still true while
                        // parseData continues.
                        progressMap.put(1, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Performances
        if(!data.isNull("performances")) {
            // Performances are upserted as sent, without reading the stored row first, unlike the
            // artist section.
            final List<Performance> performanceList = Performance.parseList(data.optJSONArray("performances"));
            try {

                progressMap.put(2, true);

                FestivalApp.getDbHelper().getPerformanceDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        // Here a SQLException leaves the callable before the flag reset below, and
                        // callBatchTasks passes it on to the outer catch.
                        for (Performance model : performanceList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getPerformanceDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getPerformanceDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(2, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Rsvps
        if(!data.isNull("rsvps")) {
            final List<RsvpStatus> rsvpList = RsvpStatus.parseList(data.optJSONArray("rsvps"));
            try {

                progressMap.put(3, true);

                FestivalApp.getDbHelper().getRsvpStatusDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (RsvpStatus model : rsvpList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getRsvpStatusDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getRsvpStatusDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(3, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Filters
        if(!data.isNull("filters")) {
            final List<Filter> filterList = Filter.parseList(data.optJSONArray("filters"));
            try {

                progressMap.put(4, true);

                FestivalApp.getDbHelper().getFilterDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Filter model : filterList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getFilterDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getFilterDao().createOrUpdate(model);
                            }
                            // Icon URLs are requested even for filters deleted in the same loop.
                            // Empty or null URLs are skipped.
                            if (!TextUtils.isEmpty(model.getIconUrl())) {
                                FestivalApp.getImageLoader().get(model.getIconUrl(), stubImageListener);
                            }
                            if (!TextUtils.isEmpty(model.getUnselectedIconUrl())) {
                                FestivalApp.getImageLoader().get(model.getUnselectedIconUrl(), stubImageListener);
                            }
                        }
                        progressMap.put(4, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Filters Allowed
        if(!data.isNull("pages")) {

            // Allowed-filter entries come from the payload's "pages" array.
            final List<FilterAllowed> filterAllowedList = FilterAllowed.parseList(data.optJSONArray("pages"));
            try {

                progressMap.put(5, true);

                FestivalApp.getDbHelper().getFilterAllowedDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        // Old entries of every screen in this batch are replaced
                        List<String> screenIds = new ArrayList<String>();
                        // Collects the distinct screen ids in this batch. Example: entries for
                        // screens a, a and b give [a, b].
                        for (FilterAllowed filterAllowed : filterAllowedList) {
                            String screenId = filterAllowed.getScreenId();
                            if(!screenIds.contains(screenId)) {
                                screenIds.add(screenId);
                            }
                        }
                        // Deletes every stored row for those screens before the upserts, so a
                        // screen's set is fully replaced. Screens that do not appear in the batch
                        // keep their rows. An empty list skips the delete.
                        if (screenIds.size() > 0) {
                            DeleteBuilder<FilterAllowed, String> deleteBuilder = FestivalApp.getDbHelper().getFilterAllowedDao().deleteBuilder();
                            deleteBuilder.where().in("screen_id", screenIds);
                            FestivalApp.getDbHelper().getFilterAllowedDao().delete(deleteBuilder.prepare());
                        }

                        for (FilterAllowed model : filterAllowedList) {
                            if (model.isDeleted()) {
                                // Deletes by the remote id, while the other sections use getId.
                                FestivalApp.getDbHelper().getFilterAllowedDao().deleteById(model.getRemoteId());
                            } else {
                                FestivalApp.getDbHelper().getFilterAllowedDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(5, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Stages
        if(!data.isNull("stages")) {
            final List<Stage> stageList = Stage.parseList(data.optJSONArray("stages"));
            try {

                progressMap.put(6, true);

                FestivalApp.getDbHelper().getStageDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Stage model : stageList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getStageDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getStageDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(6, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Help
        if(!data.isNull("help")) {
            final List<Help> helpList = Help.parseList(data.optJSONArray("help"));
            try {

                progressMap.put(7, true);

                FestivalApp.getDbHelper().getHelpDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Help model : helpList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getHelpDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getHelpDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(7, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse News
        if(!data.isNull("news")) {
            final List<News> newsList = News.parseList(data.optJSONArray("news"));
            try {

                progressMap.put(8, true);

                FestivalApp.getDbHelper().getNewsDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (News model : newsList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getNewsDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getNewsDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(8, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Info
        if(!data.isNull("info")) {
            final List<Info> infoList = Info.parseList(data.optJSONArray("info"));
            try {

                progressMap.put(9, true);

                // The batch is opened on the News DAO, but the loop writes through the Info DAO.
                FestivalApp.getDbHelper().getNewsDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Info model : infoList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getInfoDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getInfoDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(9, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Places
        if(!data.isNull("places")) {
            final List<Place> placesList = Place.parseList(data.optJSONArray("places"));
            try {

                progressMap.put(10, true);

                FestivalApp.getDbHelper().getPlaceDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Place model : placesList) {
                            if (model.isDeleted()) {
                                FestivalApp.getDbHelper().getPlaceDao().deleteById(model.getId());
                            } else {
                                FestivalApp.getDbHelper().getPlaceDao().createOrUpdate(model);
                            }
                        }
                        progressMap.put(10, false);
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parse Settings
        if(!data.isNull("event_settings")) {
            // Only the groups present and not null are saved. Within a group, org.json's optDouble
            // and optString return NaN or an empty string for missing fields, and those values are
            // stored as they are.
            JSONObject settings = data.optJSONObject("event_settings");
            if(!settings.isNull("map_initial_region")){
                SettingsStore.setMapInitialZoom(settings.optJSONObject("map_initial_region").optDouble("zoom"));
                SettingsStore.setMapInitialLat(settings.optJSONObject("map_initial_region").optDouble("latitude"));
                SettingsStore.setMapInitialLong(settings.optJSONObject("map_initial_region").optDouble("longitude"));
            }
            if(!settings.isNull("rsvp_style")){
                SettingsStore.setRsvpStrategy(settings.optJSONObject("rsvp_style").optString("name"));
            }
            if(!settings.isNull("recommendation_strategy")){
                SettingsStore.setRecommendationStrategy(settings.optJSONObject("recommendation_strategy").optString("name"));
            }
            if(!settings.isNull("gcm_settings")){
                SettingsStore.setGcmApiKey(settings.optJSONObject("gcm_settings").optString("apiKey"));
                SettingsStore.setSenderId(settings.optJSONObject("gcm_settings").optString("senderId"));
            }
        }

        // Set About Text
        if(!data.isNull("about")){
            SettingsStore.setAbout(data.optString("about"));
        }

        // Every section has already reset its own flag, so this put makes all flags false. That
        // runs fillInAnnouncementField and the listener. This happens even when the payload had no
        // table sections.
        progressMap.put(0, false);
    }

    /**
     * Applies the user's RSVP answers to existing rows. It does not touch progressMap or the parse
     * listener, and an answer for a row not stored locally changes nothing.
     */
    public void parseMyRsvp(JSONObject response) {
        // Parse Rsvps
        if (!response.isNull("rsvps")) {
            final List<RsvpStatus.MyRsvpStatus> rsvpList = RsvpStatus.parseMyRsvp(response.optJSONArray("rsvps"));
            // The app's content type decides whether answers go to artists or to performances. Any
            // other content type writes nothing.
            if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
                try {
                    FestivalApp.getDbHelper().getArtistDao().callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException {
                            for (RsvpStatus.MyRsvpStatus model : rsvpList) {

                                // Each answer is matched by its code to a local RSVP status, and
                                // by its artist id to a local artist row. An answer without both
                                // is skipped, so the others are still saved.
                                RsvpStatus rsvpStatus = RsvpStatus.getRsvpByCode(model.getCode());
                                Artist artist = FestivalApp.getDbHelper().getArtistDao().queryForId(model.getArtistId());
                                if (artist != null && rsvpStatus != null) {
                                    artist.setRsvpStatusId(rsvpStatus.getId());
                                    FestivalApp.getDbHelper().getArtistDao().createOrUpdate(artist);
                                }

                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (FestivalApp.getContentType().equals(FestivalApp.ContentType.PERFORMANCE)) {
                try {

                    FestivalApp.getDbHelper().getPerformanceDao().callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException {
                            for (RsvpStatus.MyRsvpStatus model : rsvpList) {

                                // Same matching as the artist branch, but against performance ids.
                                // An unknown code or a missing performance row skips that answer.
                                RsvpStatus rsvpStatus = RsvpStatus.getRsvpByCode(model.getCode());
                                Performance performance = FestivalApp.getDbHelper().getPerformanceDao().queryForId(model.getPerformanceId());
                                if (performance != null && rsvpStatus != null) {
                                    performance.setRsvpStatusId(rsvpStatus.getId());
                                    // Saves the whole row, as loaded, with only its RSVP status id
                                    // changed.
                                    FestivalApp.getDbHelper().getPerformanceDao().createOrUpdate(performance);
                                }

                            }
                            return null;
                        }
                    });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Takes effect only until the next parseData call, which sets its own listener. It is
     * otherwise called from the first put into progressMap that leaves no flag true.
     */
    public void setEndParseListener(EndParseListener endParseListener) {
        this.endParseListener = endParseListener;
    }

    /**
     * onEndParse runs at most once per registration, on the thread that made the final progressMap
     * put, which is the thread running parseData.
     */
    public interface EndParseListener{
        void onEndParse();
    }

}
