/*
 * Turns an elapsed time in milliseconds into hours, minutes and seconds. An instance holds them as
 * separate digits, and the static methods return padded strings. Inputs under 1000 ms, negatives
 * included, come out as all zeros. Every digit goes through NumberFormat.getInstance(), so the
 * default locale decides which digit characters appear.
 */
package com.briberix.apps.s3.common;

import java.text.NumberFormat;

public final class ElapsedTimeFormatter {

	private final String 
		secondsTens, 
		secondsOnes, 
		minutesTens, 
		minutesOnes, 
		hoursTens, 
		hoursOnes;

	private final int hours, minutes, seconds;

	public ElapsedTimeFormatter(long elapsedTime) {

		NumberFormat locFormat = NumberFormat.getInstance();

		if (elapsedTime < 1000) {

			hours = 0;
			minutes = 0;
			seconds = 0;

			String zero = locFormat.format(0);

			secondsOnes = zero;
			secondsTens = zero;

			minutesOnes = zero;
			minutesTens = zero;

			hoursOnes = zero;
			hoursTens = zero;

			return;
		}

		// For example, 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds, stored as the digits 0
		// 1, 0 2 and 0 3.
		hours = (int) (elapsedTime / 3600000);
		minutes = (int) (elapsedTime / 60000) % 60;
		seconds = (int) (elapsedTime / 1000) % 60;

		// Above 99 hours both hour digits show 9, though getHours() still returns the real count.
		if (hours > 99) {
			hoursOnes = hoursTens = locFormat.format(9);
		} else {

			hoursTens = locFormat.format(hours / 10);
			hoursOnes = locFormat.format(hours % 10);
		}

		minutesTens = locFormat.format(minutes / 10);
		minutesOnes = locFormat.format(minutes % 10);

		secondsTens = locFormat.format(seconds / 10);
		secondsOnes = locFormat.format(seconds % 10);
	}

	public static String formatHms(long elapsedTime) {

		NumberFormat locFormat = NumberFormat.getInstance();
		String zeros = locFormat.format(0);

		StringBuilder time = new StringBuilder();

		if (elapsedTime < 1000) {
			return time.append(zeros).append(zeros).append(":").append(zeros)
					.append(zeros).append(":").append(zeros).append(zeros)
					.toString();
		}

		int hours = (int) (elapsedTime / 3600000);
		int minutes = (int) (elapsedTime / 60000) % 60;
		int seconds = (int) (elapsedTime / 1000) % 60;

		// Padding puts the locale's zero in front. Hours of 100 or more print in full, and with
		// NumberFormat's default grouping, 1000 hours and up gain a separator.
		if (hours < 10) {
			time.append(zeros);
		}

		time.append(locFormat.format(hours)).append(":");

		if (minutes < 10) {
			time.append(zeros);
		}

		time.append(locFormat.format(minutes)).append(":");

		if (seconds < 10) {
			time.append(zeros);
		}

		return time.append(locFormat.format(seconds)).toString();
	}

	public static String formatHm(long elapsedTime) {

		NumberFormat locFormat = NumberFormat.getInstance();
		StringBuilder time = new StringBuilder();
		String zeros = locFormat.format(0);

		if (elapsedTime < 1000) {
			return time.append(zeros).append(zeros).append(":").append(zeros)
					.append(zeros).toString();
		}

		int hours = (int) (elapsedTime / 3600000);
		// Seconds are dropped, not rounded: 119,000 ms gives 00:01.
		int minutes = (int) (elapsedTime / 60000) % 60;

		if (hours < 10) {
			time.append(zeros);
		}

		time.append(locFormat.format(hours)).append(":");

		if (minutes < 10) {
			time.append(zeros);
		}

		return time.append(locFormat.format(minutes)).toString();
	}

	public static String formatS(long elapsedTime) {

		NumberFormat locFormat = NumberFormat.getInstance();
		StringBuilder time = new StringBuilder();
		String zeros = locFormat.format(0);

		if (elapsedTime < 1000) {
			return time.append(zeros).append(zeros).toString();
		}

		// Only the seconds within the current minute are shown: 75,000 ms gives 15.
		int seconds = (int) (elapsedTime / 1000) % 60;

		if (seconds < 10) {
			time.append(zeros);
		}

		return time.append(locFormat.format(seconds)).toString();
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public String getHoursTens() {
		return hoursTens;
	}

	public String getHoursOnes() {
		return hoursOnes;
	}

	public String getMinutesTens() {
		return minutesTens;
	}

	public String getMinutesOnes() {
		return minutesOnes;
	}

	public String getSecondsTens() {
		return secondsTens;
	}

	public String getSecondsOnes() {
		return secondsOnes;
	}

}
