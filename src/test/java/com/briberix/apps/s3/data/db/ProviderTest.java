/*
 * Exercises the app's content provider through its paths. It covers task insert, query, update and
 * delete, the checks that refuse bad rows, trimming of overlapping items, d-day replacement, the
 * delete from a category, and errors for bad ids and unknown paths. The tests rely on seeded rows
 * such as task 1 "Korean" and category 1.
 */
package com.briberix.apps.s3.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private static final Uri ITEM = Uri.parse("content://com.briberix.apps.sc/item");
	private static final Uri TASK = Uri.parse("content://com.briberix.apps.sc/task");
	private static final Uri GROUP = Uri.parse("content://com.briberix.apps.sc/group");
	private static final Uri CATEGORY = Uri.parse("content://com.briberix.apps.sc/category");
	private static final Uri DDAY = Uri.parse("content://com.briberix.apps.sc/dday");

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Fills the task columns with valid values, so each refusal below comes from the one field a
	 * test varies.
	 */
	private static ContentValues task(String name, long groupId) {
		ContentValues values = new ContentValues();
		values.put("t_name", name);
		values.put("t_day_goal", 0L);
		values.put("t_level_goal", 0L);
		values.put("t_alarm_cycle", 0L);
		values.put("t_favorite", 0);
		values.put("t_hide", 0);
		values.put("t_color", 0xff336699);
		values.put("t_gid", groupId);
		return values;
	}

	private static ContentValues item(long begin, long end, long taskId) {
		ContentValues values = new ContentValues();
		values.put("i_begin", begin);
		values.put("i_end", end);
		values.put("i_tid", taskId);
		return values;
	}

	private static ContentValues dday(String title) {
		ContentValues values = new ContentValues();
		values.put("d_title", title);
		values.put("d_year", 2030);
		values.put("d_month", 0);
		values.put("d_day", 1);
		return values;
	}

	/**
	 * Stores value.toString(); for example, one("t_gid", 99) puts the text "99".
	 */
	private static ContentValues one(String key, Object value) {
		ContentValues values = new ContentValues();
		values.put(key, value.toString());
		return values;
	}

	/**
	 * Returns null when no task has the id, which is how a delete is confirmed.
	 */
	private String name(long taskId) {
		Cursor c = resolver.query(TASK, new String[] {"t_name"}, "_id == ?", new String[] {Long.toString(taskId)}, null);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	// job 67
	@Test
	public void taskRowGoesInIsReadChangedAndDeleted() {
		long id = ContentUris.parseId(resolver.insert(TASK, task("Piano", 1)));
		assertEquals("Piano", name(id));
		assertEquals(1, resolver.update(TASK, one("t_name", "Guitar"), "_id == ?", new String[] {Long.toString(id)}));
		assertEquals("Guitar", name(id));
		// Delete takes the id from selectionArgs with a null selection and reports one row.
		assertEquals(1, resolver.delete(TASK, null, new String[] {Long.toString(id)}));
		assertNull(name(id));
	}

	@Test
	public void invalidRowsAreRefused() {
		assertNull(resolver.insert(TASK, task("", 1)));
		// An unknown group id is not refused with null; the returned Uri parses to -1 instead.
		assertEquals(-1, ContentUris.parseId(resolver.insert(TASK, task("Piano", 99))));
		String[] korean = {"1"};
		// Each refused update returns 0 and leaves task 1 as seeded.
		assertEquals(0, resolver.update(TASK, one("t_day_goal", -1), "_id == ?", korean));
		assertEquals(0, resolver.update(TASK, one("t_gid", 99), "_id == ?", korean));
		assertEquals(0, resolver.update(TASK, one("t_name", ""), "_id == ?", korean));
		assertEquals("Korean", name(1));
		assertEquals(0, resolver.update(CATEGORY, one("c_category_type", 2), "_id == ?", korean));
	}

	@Test
	public void itemInsertTrimsTheOverlappedItem() {
		// Items 1000–5000 and then 3000–7000 overlap, so the first item's end is cut to the
		// second's begin, 3000.
		long first = ContentUris.parseId(resolver.insert(ITEM, item(1000L, 5000L, 1)));
		resolver.insert(ITEM, item(3000L, 7000L, 2));
		Cursor c = resolver.query(ITEM, new String[] {"i_end"}, "_id == ?", new String[] {Long.toString(first)}, null);
		c.moveToFirst();
		assertEquals(3000L, c.getLong(0));
		c.close();
		// Exactly these two items are deleted, as a fresh install has none.
		assertEquals(2, resolver.delete(ITEM, null, null));
	}

	@Test
	public void ddayOnTheSameDateIsReplacedAndCategoryDeleteKeepsDdays() {
		// Both d-days share the date 2030, month 0, day 1, so the second insert replaces the
		// first.
		resolver.insert(DDAY, dday("Exam"));
		resolver.insert(DDAY, dday("Final exam"));
		Cursor c = resolver.query(DDAY, new String[] {"d_title"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Final exam", c.getString(0));
		c.close();
		resolver.insert(ITEM, item(1000L, 5000L, 1));

		// Deleting category 1 by id in selectionArgs is expected to leave no items, tasks, groups
		// or categories, while the d-day row stays.
		assertTrue(resolver.delete(CATEGORY, null, new String[] {"1"}) > 0);
		assertEquals(0, count(ITEM));
		assertEquals(0, count(TASK));
		assertEquals(0, count(GROUP));
		assertEquals(0, count(CATEGORY));
		assertEquals(1, count(DDAY));
	}

	@Test
	public void badIdsAndUnknownUrisReachTheCaller() {
		// A non-numeric id and an unknown path throw to the caller on delete and query, while
		// insert on the unknown path returns null.
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(GROUP, null, new String[] {"x"}));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.query(Uri.parse("content://com.briberix.apps.sc/memo"), null, null, null, null));
		assertNull(resolver.insert(Uri.parse("content://com.briberix.apps.sc/memo"), dday("Exam")));
	}
}
