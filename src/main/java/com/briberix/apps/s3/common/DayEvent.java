/*
 * Looks up the stored D-Day nearest a given date through the content provider and keeps its title
 * and a signed day count. It prefers the first D-Day on or after the date, and otherwise takes the
 * latest one before it. The count comes from daysBetween, which clears the time of day and walks
 * calendar days in countDaysBetween, capped at 9999. When no row is found, clearResult leaves the
 * object reporting no event.
 */
package com.briberix.apps.s3.common;

import android.content.Context;
import android.database.Cursor;

import com.briberix.apps.s3.data.db.columns.DdayColumns;

import java.util.Calendar;

public class DayEvent {

	private final static Calendar minDate = Calendar.getInstance();
	private final static Calendar maxDate = Calendar.getInstance();

	private String title;
	private int dayCount;
	private boolean found;

	static {
		// Calendar months are zero-based, so 0 is January and 11 is December; a stored D-Day
		// outside this range is replaced by today.
		minDate.set(2012, 0, 1, 0, 0, 0);
		minDate.set(Calendar.MILLISECOND, 0);
		maxDate.set(2036, 11, 31, 23, 59, 59);
		maxDate.set(Calendar.MILLISECOND, 999);
	}

	public DayEvent(Context ctx, Calendar date) {
		// query next D-Day
		String year = String.valueOf(date.get(Calendar.YEAR)), month = String.valueOf(date.get(Calendar.MONTH)), day = String
				.valueOf(date.get(Calendar.DAY_OF_MONTH));

		// AND binds tighter than OR, so the filter means later year, or same year and later month,
		// or same month and day on or after. For 10 May 2020 the arguments are 2020, 2020, 4,
		// 2020, 4, 10, using Calendar's zero-based month.
		String[] args = { year, year, month, year, month, day };

		Cursor c = ctx.getContentResolver().query(DdayColumns.CONTENT_URI,
				null,
				"d_year > ? OR d_year == ? AND d_month > ? OR d_year == ? AND d_month == ? AND d_day >= ?",
				args, "d_year ,d_month , d_day");

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}

			// Fallback query: the latest D-Day strictly before the date, newest first.
			c = ctx.getContentResolver().query(
					DdayColumns.CONTENT_URI,
					null,
					"d_year < ? OR d_year == ? AND d_month < ? OR d_year == ? AND d_month == ? AND d_day < ?",
					args,
					"d_year DESC,d_month DESC, d_day DESC");

			if (c == null || c.getCount() == 0) {
				clearResult();

				if (c != null) {
					c.close();
				}

				return;
			}
		}

		loadFromCursor(c, date);
		c.close();
	}

	/**
	 * Negative while the date is still ahead: a date three days from now gives -3.
	 */
	public static int daysFromToday(Calendar date) {

		Calendar today = Calendar.getInstance(), dday = (Calendar) date.clone();

		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		dday.set(Calendar.HOUR_OF_DAY, 0);
		dday.set(Calendar.MINUTE, 0);
		dday.set(Calendar.SECOND, 0);
		dday.set(Calendar.MILLISECOND, 0);

		if (today.before(dday)) {
			return -countDaysBetween(today, dday);
		} else if (today.after(dday)) {
			return countDaysBetween(dday, today);
		} else {
			return 0;
		}
	}

	/**
	 * Works on clones with the time cleared, so the callers' calendars are untouched; the result
	 * is negative when date2 is earlier than date1.
	 */
	public static int daysBetween(Calendar date1, Calendar date2) {

		date2 = (Calendar) date2.clone();

		date2.set(Calendar.HOUR_OF_DAY, 0);
		date2.set(Calendar.MINUTE, 0);
		date2.set(Calendar.SECOND, 0);
		date2.set(Calendar.MILLISECOND, 0);

		date1 = (Calendar) date1.clone();

		date1.set(Calendar.HOUR_OF_DAY, 0);
		date1.set(Calendar.MINUTE, 0);
		date1.set(Calendar.SECOND, 0);
		date1.set(Calendar.MILLISECOND, 0);

		if (date2.before(date1)) {
			return -countDaysBetween(date2, date1);
		} else if (date2.after(date1)) {
			return countDaysBetween(date1, date2);
		} else {
			return 0;
		}
	}

	public boolean hasEvent() {
		return found;
	}

	public String getTitle() {
		return !found ? null : title;
	}

	public int getDayCount() {
		return !found ? 0 : dayCount;
	}

	private void loadFromCursor(Cursor c, Calendar date) {

		if (c.moveToFirst()) {
			found = true;
			title = c.getString(c.getColumnIndex("d_title"));

			Calendar nextDday = Calendar.getInstance();
			nextDday.set(c.getInt(c.getColumnIndex("d_year")),
					c.getInt(c.getColumnIndex("d_month")),
					c.getInt(c.getColumnIndex("d_day")), 0, 0, 0);
			nextDday.set(Calendar.MILLISECOND, 0);

			// the stored d-day is out of range, fall back to today
			if (nextDday.before(minDate) || nextDday.after(maxDate)) {
				nextDday = Calendar.getInstance();
				nextDday.set(Calendar.HOUR_OF_DAY, 0);
				nextDday.set(Calendar.MINUTE, 0);
				nextDday.set(Calendar.SECOND, 0);
				nextDday.set(Calendar.MILLISECOND, 0);
			}

			// Counts from the D-Day to the date, so a D-Day on 15 May seen from 10 May gives -5.
			dayCount = daysBetween(nextDday, date);
		} else {
			clearResult();
		}
	}

	private static int countDaysBetween(Calendar d1, Calendar d2) {
		final int MAX_COUNT = 9999;
		long d2_t = d2.getTimeInMillis();

		// The division is only a first guess. Across a 23-hour daylight-saving day, ten days span
		// 860,400,000 ms, which divides to 9. The loop below then adds one day and stops at 10
		// when the times match.
		int count = (int) ((d2_t - d1.getTimeInMillis()) / 86400000);

		Calendar c = (Calendar) d1.clone();
		c.add(Calendar.DAY_OF_YEAR, count);
		long c_t = c.getTimeInMillis();

		if (c_t == d2_t) {
			return count > MAX_COUNT ? MAX_COUNT : count;
		}

		int incrementDay;

		if (c_t < d2_t) {
			incrementDay = 1;
		} else {
			incrementDay = -1;
		}

		do {
			c.add(Calendar.DAY_OF_MONTH, incrementDay);
			count += incrementDay;
		} while (c.getTimeInMillis() != d2_t && count < (MAX_COUNT + 1));

		return count > MAX_COUNT ? MAX_COUNT : count;
	}

	private void clearResult() {
		found = false;
		title = null;
		dayCount = 0;
	}
}
