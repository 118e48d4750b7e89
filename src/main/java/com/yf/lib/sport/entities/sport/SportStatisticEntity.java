/*
 * Holds summary figures for one period and mode: total time, distance, count and average speed. It
 * derives a pace string and two speed values from these figures. The two speeds differ in scale by
 * a factor of 1000.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.PaceFormatter;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.Locale;

public class SportStatisticEntity extends IsGson implements Serializable {
	private int timeType;
	private int mode;
	private long time;
	private long distance;
	private int count;
	private int speedAverage;
	private long startTimeStampInSecond;

	public long getStartTimeStampInSecond() {
		return startTimeStampInSecond;
	}

	public void setStartTimeStampInSecond(long startTimeStampInSecond) {
		this.startTimeStampInSecond = startTimeStampInSecond;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSpeedAverage() {
		return speedAverage;
	}

	public void setSpeedAverage(int speedAverage) {
		this.speedAverage = speedAverage;
	}

	public String getPaceText() {
		return PaceFormatter.formatPace(speedAverage);
	}

	public String getSpeedText() {
		// Zero time returns "0" so the division below never runs on a zero divisor.
		if (time == 0) {
			return "0";
		} else {
			// distance * 3.6 / time with one decimal; Locale.US keeps the decimal point a dot. For
			// example, distance 10000 and time 3600 give "10.0".
			return String.format(Locale.US, "%.1f", ((float)(distance * 3.6f / (float) time)));
		}
	}

	public float getSpeed() {
		if (time == 0) {
			return 0;
		}
		// Long arithmetic truncates before the result becomes a float, e.g. distance 10000 and
		// time 3600 give 10000, which is 1000 times the getSpeedText figure.
		return 3600 * distance / time;
	}

	/**
	 * Integer codes 0 to 3 for the period kinds; timeType stores the raw int, not this enum.
	 */
	public enum TimeType {
		YEAR(0),
		MONTH(1),
		WEEK(2),
		DAY(3);

		public int value;

		TimeType(int value) {
			this.value = value;
		}
	}


}
