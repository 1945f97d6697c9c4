/*
 * Checks that the d-day provider refuses dates outside its allowed range or not in the calendar. A
 * refused insert returns null, and a refused update returns 0 rows and leaves the stored row
 * unchanged.
 */
package com.briberix.apps.s3.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.briberix.apps.s3.data.db.columns.DdayColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DdayProviderTest {

	private static ContentValues dday(int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put("d_title", "Exam");
		values.put("d_year", year);
		values.put("d_month", month);
		values.put("d_day", day);
		return values;
	}

	@Test
	public void datesOutsideTheRangeOrNotInTheCalendarAreRefused() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Years 2011 and 2037 are refused. In 2020, month 1 day 30 is refused while day 29 is
		// stored, and month 12 is refused on update.
		assertNull(resolver.insert(DdayColumns.CONTENT_URI, dday(2011, 11, 31)));
		assertNull(resolver.insert(DdayColumns.CONTENT_URI, dday(2020, 1, 30)));

		String[] id = {String.valueOf(ContentUris.parseId(resolver.insert(DdayColumns.CONTENT_URI, dday(2020, 1, 29))))};
		assertEquals(0, resolver.update(DdayColumns.CONTENT_URI, dday(2020, 12, 1), "_id == ?", id));
		assertEquals(0, resolver.update(DdayColumns.CONTENT_URI, dday(2037, 0, 1), "_id == ?", id));
		Cursor c = resolver.query(DdayColumns.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals(1, c.getInt(c.getColumnIndex("d_month")));
		c.close();
	}
}
