/*
 * Subclasses extend this base by implementing delete; the helpers here check whereArgs and collect
 * a group's task ids.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class BaseDeleter {
	private final SQLiteDatabase database;
	
	protected BaseDeleter(SQLiteDatabase database) {
		this.database = database;
	}
	
	protected SQLiteDatabase getDatabase() {
		return database;
	}
	
	protected boolean hasWhereArgs(String[] whereArgs) {
		return whereArgs != null;
	}
	
	/**
	 * True only for exactly one all-digit argument. It reads length, so callers test hasWhereArgs
	 * first.
	 */
	protected boolean isSingleId(String[] whereArgs) {
		return (whereArgs.length == 1
				&& TextUtils.isDigitsOnly(whereArgs[0]));
	}
	
	/**
	 * Returns the ids of the tasks whose t_gid equals whereArgs[0]. The list is empty when the
	 * cursor is null or has no rows, and the cursor is closed either way.
	 */
	protected ArrayList<Long> findTaskIds(String[] whereArgs) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		final Cursor c = database.query("tasks", new String[] {"_id"}, "t_gid == ?", whereArgs, null, null, null);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
			} else {
				if (c.moveToFirst()) {
					final int idIndex = c.getColumnIndex("_id");
					do {
						ids.add(c.getLong(idIndex));
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		return ids;
	}
	
	public abstract int delete(String whereClause, String[] whereArgs);
}
