/*
 * Opens the app's SQLite file at schema version 7. A missing database is built through
 * DatabaseInitializer, and an older version is passed to DatabaseUpgrader.
 */
package com.briberix.apps.s3.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briberix.apps.s3.data.db.migration.DatabaseUpgrader;

class DbHelper extends SQLiteOpenHelper {
	private Context context;
	
	public DbHelper(Context context) {
		super(context, "sc.db", null, 7);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		new DatabaseInitializer(context, db).populate();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new DatabaseUpgrader(context, db).upgrade(oldVersion, newVersion);
	}
}
