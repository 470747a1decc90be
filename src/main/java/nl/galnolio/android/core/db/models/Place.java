/*
 * Maps map places between the server's JSON and the ORMLite places table, and lists the distinct
 * place types already stored. parse turns one JSON object into either a tombstone (id plus a true
 * deleted flag) or a full place, with show_on_map defaulting to true. parseList applies parse to a
 * non-null array. getAllPlaceTypes queries the stored rows through the app's database helper, so
 * it reflects only places saved earlier. checked and the deleted flag are never read from the
 * stored place JSON: checked is stored but set only by its setter, and the deleted flag is kept in
 * memory only.
 */
package nl.galnolio.android.core.db.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "places")
public class Place {

	public static final String PLACE_REMOTE_ID_KEY = "id";
	public static final String PLACE_TYPE_KEY = "place_type";
	public static final String PLACE_LATITUDE_KEY = "latitude";
	public static final String PLACE_LONGITUDE_KEY = "longitude";
	public static final String PLACE_NAME_KEY = "name";
	public static final String PLACE_INFO_KEY = "info";
	public static final String PLACE_POSITION_KEY = "position";
	public static final String PLACE_ICON_KEY = "icon_url";
	public static final String PLACE_UNSELECTED_ICON_KEY = "unselected_icon_url";
	/**
	 * The JSON key show_on_map is stored in the column is_shown_on_map, so this constant cannot be
	 * used as a column name.
	 */
	public static final String PLACE_SHOW_ON_MAP_KEY = "show_on_map";

	@DatabaseField(columnName = "_id", id = true)
	private String id;

	@DatabaseField(columnName = "place_type")
	private String placeType;

	@DatabaseField(columnName = "longitude")
	private double longitude;

	@DatabaseField(columnName = "latitude")
	private double latitude;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "info")
	private String info;

	@DatabaseField(columnName = "position")
	private int position;

	@DatabaseField(columnName = "icon_url")
	private String iconUrl;

	@DatabaseField(columnName = "unselected_icon_url")
	private String unselectedIconUrl;

	/**
	 * parse sets this to true unless the JSON carries a non-null show_on_map value.
	 */
	@DatabaseField(columnName = "is_shown_on_map")
	private boolean isShownOnMap;

	/**
	 * This is a stored column with no JSON source; parsed places start false and it changes only
	 * through setChecked.
	 */
	@DatabaseField(columnName = "checked")
	private boolean checked;

	/**
	 * This field is not a column, so it is lost on a save and reload.
	 */
	private boolean isDeleted;

	public Place() {

	}

	public Place(String id, boolean isDeleted) {
		this.id = id;
		this.isDeleted = isDeleted;
	}

	public Place(String id, String placeType, double longitude, double latitude, String name, String info, int position, String iconUrl, String unselectedIconUrl, boolean isShownOnMap) {
		this.id = id;
		this.placeType = placeType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.info = info;
		this.position = position;
		this.iconUrl = iconUrl;
		this.unselectedIconUrl = unselectedIconUrl;
		this.isShownOnMap = isShownOnMap;
	}

	/**
	 * Each returned string is one distinct place_type value from the stored rows. On a
	 * SQLException the error is printed and an empty list is returned (or a partly filled one if
	 * the failure came during iteration), never null.
	 */
	public static List<String> getAllPlaceTypes() {
		// get all unique place types
		List<String> placeTypes = new ArrayList<String>();
		try {
			Dao<Place, String> placeDao = FestivalApp.getDbHelper().getPlaceDao();
			QueryBuilder<Place, String> queryBuilder = placeDao.queryBuilder();
			queryBuilder = queryBuilder.distinct();
			// The JSON key constant doubles as the column name here, which works only because both
			// are the string place_type. Renaming either the key or the column would break this
			// query.
			String[] columns = { Place.PLACE_TYPE_KEY };
			queryBuilder = queryBuilder.selectColumns(columns);
			// Only place_type is selected, so each returned Place has just that field filled and
			// is used solely to read it.
			for (Place place : queryBuilder.query()) {
				placeTypes.add(place.getPlaceType());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return placeTypes;
	}

	/**
	 * Unlike the other models there is no id check, so a missing id gives a place with an
	 * empty-string id.
	 */
	public static Place parse(JSONObject placeObject) {
		Place place = null;
		if ( placeObject != null) {
			String id = placeObject.optString(PLACE_REMOTE_ID_KEY);
			if (placeObject.has("deleted") && placeObject.optBoolean("deleted")) {
				place = new Place(id, placeObject.optBoolean("deleted"));
			} else {
				String placeType = placeObject.optString(PLACE_TYPE_KEY);
				// optDouble gives NaN, not 0, when a coordinate is missing or not numeric, so
				// callers must handle NaN coordinates.
				double latitude = placeObject.optDouble(PLACE_LATITUDE_KEY);
				double longitude = placeObject.optDouble(PLACE_LONGITUDE_KEY);
				String name = placeObject.optString(PLACE_NAME_KEY);
				String info = placeObject.optString(PLACE_INFO_KEY);
				int position = placeObject.optInt(PLACE_POSITION_KEY);
				String iconUrl = placeObject.optString(PLACE_ICON_KEY);
				String unselectedIconUrl = placeObject.optString(PLACE_UNSELECTED_ICON_KEY);
				boolean isShownOnMap = true;
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case keeps the default of true.
				if (!placeObject.isNull(PLACE_SHOW_ON_MAP_KEY)) {
					isShownOnMap = placeObject.optBoolean(PLACE_SHOW_ON_MAP_KEY);
				}
				// The constructor takes longitude before latitude, and the arguments are passed in
				// that order even though they were read the other way round.
				place = new Place(id, placeType, longitude, latitude, name, info, position, iconUrl, unselectedIconUrl, isShownOnMap);
			}
		}
		return place;
	}

	/**
	 * The array must not be null, because length() would throw. Non-object elements yield null
	 * from optJSONObject and are skipped.
	 */
	public static List<Place> parseList(JSONArray jsonArray) {
		List<Place> listOfPlaces = new ArrayList<Place>();
		for (int pos = 0; pos < jsonArray.length(); pos++) {
			JSONObject placeObj = jsonArray.optJSONObject(pos);
			Place parsedPlace = Place.parse(placeObj);
			if (parsedPlace != null)
				listOfPlaces.add(parsedPlace);
		}
		return listOfPlaces;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getInfo() {
		return info;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPlaceType() {
		return placeType;
	}

	public int getPosition() {
		return position;
	}

	public String getUnselectedIconUrl() {
		return unselectedIconUrl;
	}

	/**
	 * This is always false on a freshly parsed place, since parse never sets it.
	 */
	public boolean isChecked() {
		return checked;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isShownOnMap() {
		return isShownOnMap;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setShownOnMap(boolean isShownOnMap) {
		this.isShownOnMap = isShownOnMap;
	}

	public void setUnselectedIconUrl(String unselectedIconUrl) {
		this.unselectedIconUrl = unselectedIconUrl;
	}
}
