/*
 * Tests that opening the app's database through its content provider either seeds a fresh schema
 * or upgrades an existing version 1 file. A version 1 sc.db is written with raw SQLite first, so
 * the provider's first query is what opens and upgrades it. Rows are then read back through the
 * provider as text joined by '|' and '\n'. The tests cover seeding, the full 1 to 7 migration, the
 * fallback for an unknown category, and rollback when one step fails; the migration case includes
 * ddays taken from preferences and a backup file.
 */
package com.briberix.apps.s3.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Every row of a table read through the provider, columns joined by '|', rows by '\n'. */
	private String rows(Uri uri, String... columns) {
		StringBuilder sb = new StringBuilder();
		// Sorted by _id so the joined text is stable. A NULL column appears as "null", since
		// getString returns null and StringBuilder appends it as that word.
		Cursor c = app.getContentResolver().query(uri, columns, null, null, "_id");
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) {
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Schema version 1, as the migrations read it: titles (title, category 1 study / 2 etc) and
	 * histories (start, end 0 while recording, tid).
	 */
	private SQLiteDatabase createVersion1Database() {
		// Uses the same file name the provider opens, so the provider finds this database instead
		// of creating a new one.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sc.db"), null);
		db.execSQL("CREATE TABLE titles (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title TEXT NOT NULL, category INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE histories (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "start INTEGER NOT NULL, end INTEGER DEFAULT 0, tid INTEGER NOT NULL);");
		db.execSQL("INSERT INTO titles (title, category) VALUES ('English', 1), ('Math', 1), ('Sleep', 2);");
		// The 5000 row has end 0, the still-open history; the 500 row is the earliest although it
		// is inserted last.
		db.execSQL("INSERT INTO histories (start, end, tid) VALUES (1000, 2000, 1), (5000, 0, 3), (500, 900, 2);");
		// Version 1 makes the provider run every upgrade step up to 7 on first open.
		db.setVersion(1);
		return db;
	}

	@Test
	public void aFreshInstallIsSeeded() {
		// Seed: two categories of types 1 and 2 named from string resources, five groups (two
		// under category 1, three under 2), seven favourite tasks, and no items or ddays.
		assertEquals("1|" + app.getString(R.string.cat_study) + "|1\n2|" + app.getString(R.string.cat_etc) + "|2\n",
				rows(DbTables.CategoryColumns.CONTENT_URI, "_id", "c_name", "c_category_type"));
		assertEquals("1\n1\n2\n2\n2\n", rows(DbTables.GroupColumns.CONTENT_URI, "g_cid"));
		Cursor tasks = app.getContentResolver().query(DbTables.TaskColumns.CONTENT_URI, null,
				"t_favorite = 1", null, null);
		assertEquals(7, tasks.getCount());
		tasks.close();
		assertEquals("", rows(DbTables.ItemColumns.CONTENT_URI, "_id"));
		assertEquals("", rows(DbTables.DdayColumns.CONTENT_URI, "_id"));
	}

	@Test
	public void aVersion1DatabaseIsMigratedToVersion7() {
		// Closed before the provider opens the file; the d-day preferences are committed before
		// the first query, which runs the migration.
		createVersion1Database().close();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("pref_is_dday_enabled", true).putString("pref_dday_title", "Exam")
				.putInt("pref_dday_year", 2030).putInt("pref_dday_month", 5).putInt("pref_dday_day", 1)
				.commit();

		assertEquals("1|" + app.getString(R.string.cat_study) + "|1\n2|" + app.getString(R.string.cat_etc) + "|2\n",
				rows(DbTables.CategoryColumns.CONTENT_URI, "_id", "c_name", "c_category_type"));
		assertEquals("1|Study Group|0|" + 0xFF0080C6 + "|1\n2|Break Group|0|" + 0xFFE01896 + "|2\n",
				rows(DbTables.GroupColumns.CONTENT_URI, "_id", "g_name", "g_sort_order", "g_color", "g_cid"));
		// Colours are palette entries by per-category index: English 0, Math 1, Sleep 0.
		assertEquals("1|English|0|-3392991|1\n2|Math|1|-1400767|1\n3|Sleep|0|-3392991|2\n",
				rows(DbTables.TaskColumns.CONTENT_URI, "_id", "t_name", "t_sort_order", "t_color", "t_gid"));
		// Items in time order, each its own affinity; the open history is the recording one.
		assertEquals("1|500|900|0|1|2\n2|1000|2000|0|2|1\n3|5000|0|1|3|3\n",
				rows(DbTables.ItemColumns.CONTENT_URI, "_id", "i_begin", "i_end", "i_state", "i_affinity", "i_tid"));
		// The d-day preferences become one row of the ddays table.
		assertEquals("Exam|2030|5|1\n",
				rows(DbTables.DdayColumns.CONTENT_URI, "d_title", "d_year", "d_month", "d_day"));

		// Exactly one backup of the old database is expected at the external storage root, named
		// with an 8-digit date and a 6-digit time.
		String[] backups = Environment.getExternalStorageDirectory().list();
		assertEquals(1, backups.length);
		assertTrue(backups[0], backups[0].matches("STUDY_CHECKER_BACKUP_V1_\\d{8}_\\d{6}"));
	}

	@Test
	public void aTitleInNeitherCategoryIsMigratedInBlack() {
		// A title with category 3 is expected to land in group 2 with Color.BLACK, while the known
		// titles keep their usual colours.
		SQLiteDatabase old = createVersion1Database();
		old.execSQL("INSERT INTO titles (title, category) VALUES ('Other', 3);");
		old.close();

		assertEquals("1|English|-3392991|1\n2|Math|-1400767|1\n3|Sleep|-3392991|2\n4|Other|" + Color.BLACK + "|2\n",
				rows(DbTables.TaskColumns.CONTENT_URI, "_id", "t_name", "t_color", "t_gid"));
	}

	@Test
	public void aFailingStepRollsTheWholeUpgradeBack() {
		SQLiteDatabase old = createVersion1Database();
		// The last step creates ddays, so a table of that name makes it fail.
		old.execSQL("CREATE TABLE ddays (_id INTEGER PRIMARY KEY);");
		old.close();

		// The upgrade failure reaches the caller as IllegalArgumentException naming the version
		// range.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> rows(DbTables.TaskColumns.CONTENT_URI, "_id"));
		assertTrue(e.getMessage().startsWith("DATABASE UPGRADE FAIL: from 1 to 7"));

		// Reopened read-only to check the file as left: still version 1 with its original tables,
		// and titles still three columns, so no step kept its changes.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sc.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		// sqlite_sequence and android_metadata are bookkeeping tables kept by SQLite and Android,
		// left out so only the app's tables are compared.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'sqlite_sequence'"
				+ " AND name != 'android_metadata' ORDER BY name", null);
		StringBuilder tables = new StringBuilder();
		while (c.moveToNext()) {
			tables.append(c.getString(0)).append(' ');
		}
		c.close();
		assertEquals("ddays histories titles ", tables.toString());
		Cursor titles = db.rawQuery("SELECT * FROM titles", null);
		assertEquals(3, titles.getColumnCount());
		titles.close();
		db.close();
	}
}
