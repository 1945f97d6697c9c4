package com.briberix.apps.s3.common;

/**
 * The time of day at which a stats day begins.
 */
public final class DayStart {

	final int hour, minute;

	public DayStart(int hour, int minute){
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour(){
		return hour;
	}

	public int getMinute(){
		return minute;
	}

	/**
	 * The offset from midnight in milliseconds.
	 */
	public long getOffsetMillis(){
		return hour * 3600000L + minute * 60000L;
	}
}
