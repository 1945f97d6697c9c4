/*
 * Creates the ddays table and moves a single D-Day kept in the default shared preferences into it
 * as one row. The table is created first because the insert in migrateDdayPrefs needs it. The
 * preference values are cleared only after that row is inserted, and only when the D-Day was
 * enabled and its stored year, month and day all pass the range checks.
 */
package com.briberix.apps.s3.data.db.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

final class DdayMigration
{
	static void upgradeDdays(Context context, SQLiteDatabase db)
	{
		createDdayTable(db);
		migrateDdayPrefs(context, db);
	}

	private static void createDdayTable(SQLiteDatabase db)
	{
		String query = "CREATE TABLE ddays (_id INTEGER PRIMARY KEY AUTOINCREMENT, d_title TEXT, d_year INTEGER NOT NULL, d_month INTEGER NOT NULL, d_day INTEGER NOT NULL);";
		db.execSQL(query);
	}

	private static void migrateDdayPrefs(Context context, SQLiteDatabase db)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean isDdayEnabled = prefs.getBoolean("pref_is_dday_enabled", false);

		if (isDdayEnabled)
		{
			ContentValues d = new ContentValues();
			d.put("d_title", prefs.getString("pref_dday_title", ""));
			d.put("d_year", prefs.getInt("pref_dday_year", 0));
			d.put("d_month", prefs.getInt("pref_dday_month", 0));
			d.put("d_day", prefs.getInt("pref_dday_day", 0));

			// only a D-Day with a date in the accepted range is migrated

			final int year = prefs.getInt("pref_dday_year", 0);
			if (!(year >= 2012 && year <= 2036))
			{
				return;
			}

			final int month = prefs.getInt("pref_dday_month", 0);
			if (!(month >= 0 && month <= 11))
			{
				return;
			}

			final int day = prefs.getInt("pref_dday_day", 0);
			if (!(day >= 0 && day <= 31))
			{
				return;
			}

			db.insert("ddays", null, d);

			prefs.edit().putBoolean("pref_is_dday_enabled", false).apply();
			prefs.edit().putString("pref_dday_title", null).apply();
			prefs.edit().putInt("pref_dday_year", 0).apply();
			prefs.edit().putInt("pref_dday_month", 0).apply();
			prefs.edit().putInt("pref_dday_day", 0).apply();
		}
	}
}
