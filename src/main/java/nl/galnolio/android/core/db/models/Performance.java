/*
 * Maps festival performances between the server's JSON and the ORMLite performances table. parse
 * reads one JSON object into either a tombstone carrying only the id and a true deleted flag, or a
 * full record. For a full record it also turns the yyyyMMdd date string into UTC midnight
 * milliseconds, and stores both forms side by side. parseList applies parse to every element of a
 * non-null array. announcementTime and the in-memory deleted flag are not filled from the row data
 * that parse reads.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "performances")
public class Performance {

	public static final String PERFORMANCE_ID_KEY = "id";
	public static final String PERFORMANCE_ARTIST_ID_KEY = "artist_id";
	public static final String PERFORMANCE_STAGE_ID_KEY = "stage_id";
	public static final String PERFORMANCE_DATE_KEY = "date";
	public static final String PERFORMANCE_START_TIME_KEY = "start_time";
	public static final String PERFORMANCE_END_TIME_KEY = "end_time";
	public static final String PERFORMANCE_NAME_KEY = "name";
	public static final String PERFORMANCE_DESCRIPTION_KEY = "description";
	public static final String PERFORMANCE_RSVP_STATUS_KEY = "rsvp_status_id";

	/**
	 * This is a stored column that parse never fills, so parsed performances carry 0 here until
	 * setAnnouncementTime is called.
	 */
	@DatabaseField(columnName = "announcement_time")
	private long announcementTime;

	@DatabaseField(columnName = "_id", id = true)
	private String id;

	@DatabaseField(columnName = "artist_id")
	private String artistId;

	@DatabaseField(columnName = "stage_id")
	private String stageId;

	/**
	 * This holds the date string converted to milliseconds at UTC midnight, or 0 when the string
	 * could not be parsed. parse keeps it in step with date, but the two setters change each one
	 * independently.
	 */
	@DatabaseField(columnName = "date_in_millis")
	private long dateInMillis;

	@DatabaseField(columnName = "date")
	private String date;

	@DatabaseField(columnName = "start_time")
	private long startTime;

	@DatabaseField(columnName = "end_time")
	private long endTime;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "description")
	private String description;

	@DatabaseField(columnName = "rsvp_status_id")
	private String rsvpStatusId;

	/**
	 * This field is not a column, so it is lost on a save and reload and reads false on rows
	 * loaded from the table.
	 */
	private boolean isDeleted;

	public Performance() {

	}

	public Performance(String id, boolean isDeleted) {
		this.id = id;
		this.isDeleted = isDeleted;
	}

	public Performance(String id, String artistId, String stageId, String date, long dateInMillis, long startTime, long endTime, String name, String description, String rsvpStatusId) {
		this.id = id;
		this.artistId = artistId;
		this.stageId = stageId;
		this.dateInMillis = dateInMillis;
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.name = name;
		this.description = description;
		this.rsvpStatusId = rsvpStatusId;
	}

	/**
	 * Returns null only for a null object. A missing id becomes an empty string rather than null,
	 * so it still yields a performance.
	 */
	public static Performance parse(JSONObject performanceObject) {
		Performance performance = null;
		if (performanceObject != null) {
			String id = performanceObject.optString(PERFORMANCE_ID_KEY);
			if (id != null) {
				if (performanceObject.has("deleted") && performanceObject.optBoolean("deleted")) {
					performance = new Performance(id, performanceObject.optBoolean("deleted"));
				} else {
					String artistId = performanceObject.optString(PERFORMANCE_ARTIST_ID_KEY);
					String stageId = performanceObject.optString(PERFORMANCE_STAGE_ID_KEY);
					String date = performanceObject.optString(PERFORMANCE_DATE_KEY);
					// Stays 0 when parsing fails, which includes a missing date key, because
					// optString then gives an empty string that does not match the pattern.
					long dateInMillis = 0L;
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
					// Parsing in UTC fixes the result to UTC midnight whatever the device zone is;
					// for example, 19700102 gives 86400000.
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					// A new formatter is created on each call, so no SimpleDateFormat instance is
					// shared between callers or threads.
					try {
						dateInMillis = simpleDateFormat.parse(date).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long startTime = performanceObject.optLong(PERFORMANCE_START_TIME_KEY);
					long endTime = performanceObject.optLong(PERFORMANCE_END_TIME_KEY);
					String name = performanceObject.optString(PERFORMANCE_NAME_KEY);
					String description = performanceObject.optString(PERFORMANCE_DESCRIPTION_KEY);
					String rsvpStatusId = performanceObject.optString(PERFORMANCE_RSVP_STATUS_KEY);
					performance = new Performance(id, artistId, stageId, date, dateInMillis, startTime, endTime, name, description, rsvpStatusId);
				}
			}
		}
		return performance;
	}

	/**
	 * The array must not be null, because jsonArray.length() would throw. Elements that are not
	 * objects come back null from optJSONObject, parse returns null for them, and they are
	 * dropped.
	 */
	public static List<Performance> parseList(JSONArray jsonArray) {
		List<Performance> listOfPerformances = new ArrayList<Performance>();
		for (int position = 0; position < jsonArray.length(); position++) {
			JSONObject performanceObj = jsonArray.optJSONObject(position);
			Performance parsedPerformance = Performance.parse(performanceObj);
			if (parsedPerformance != null)
				listOfPerformances.add(parsedPerformance);
		}
		return listOfPerformances;
	}
	public long getAnnouncementTime() {
		return announcementTime;
	}

	public String getArtistId() {
		return artistId;
	}

	public String getDate() {
		return date;
	}

	/**
	 * This is the numeric form of getDate, and it is 0 when the stored string failed to parse.
	 */
	public long getDateInMillis() {
		return dateInMillis;
	}

	public String getDescription() {
		return description;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRsvpStatusId() {
		return rsvpStatusId;
	}

	public String getStageId() {
		return stageId;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setAnnouncementTime(long announcementTime) {
		this.announcementTime = announcementTime;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDateInMillis(long dateInMillis) {
		this.dateInMillis = dateInMillis;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRsvpStatusId(String rsvpStatusId) {
		this.rsvpStatusId = rsvpStatusId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
