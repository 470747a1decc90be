/*
 * Splits a duration in milliseconds into whole days, the hours left over and the minutes left
 * over. A static helper gives the hour of day of a timestamp in the default time zone.
 */
package nl.galnolio.android.core.components.timeruler;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RulerTime {

	private long millis;
	private int hours, minutes, days; 
	
	/**
	 * The no-argument form treats the current epoch time as a duration.
	 */
	public RulerTime(){
		this(System.currentTimeMillis());
	}
	
	/**
	 * Example: 90,060,000 ms (25 h 1 min) gives 1 day, 1 hour and 1 minute. Seconds are dropped.
	 */
	public RulerTime(long millis){
		this.millis = millis;
		//whole days in millis
		days = (int)(millis / DateUtils.DAY_IN_MILLIS);
		//remaining hours after the days
		hours = (int)((millis - (days * DateUtils.DAY_IN_MILLIS)) / DateUtils.HOUR_IN_MILLIS);
		minutes = (int)(millis - (days * DateUtils.DAY_IN_MILLIS) - (hours * DateUtils.HOUR_IN_MILLIS)) / (int)DateUtils.MINUTE_IN_MILLIS;
	}
	
	/**
	 * The pattern HH formats in the default time zone, so the result is 0 to 23.
	 */
	public static int getHourOfDay(long millis){
		final String HOUR_FORMAT = "HH";
		SimpleDateFormat hhformat = new SimpleDateFormat(HOUR_FORMAT);
		String hour = hhformat.format(new Date(millis));
		return Integer.parseInt(hour);
	}
	
	public int getHours(){
		return hours;
	}
	
	public int getMinutes(){
		return minutes;
	}

	public int getDays(){
		return days;
	}
}
