/*
 * Deletes items rows: every row when whereArgs is null, otherwise the rows matching the caller's
 * whereClause with those arguments. Each case runs in its own transaction.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DeleteItems extends BaseDeleter {

	public DeleteItems(SQLiteDatabase database) {
		super(database);
	}
	
	private int deleteAllItems() {
		int deleted = 0;
		final SQLiteDatabase db = getDatabase();

		db.beginTransaction();
		try {
			deleted += db.delete("items", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return deleted;
	}
	
	/**
	 * Unlike the other deleters, this uses the caller's whereClause as given, so its placeholders
	 * must match whereArgs. An SQLException rolls back and returns 0.
	 */
	private int deleteWhere(String whereClause, String[] whereArgs) {
		final SQLiteDatabase db = getDatabase();
		int deleted = 0;
		
		db.beginTransaction();
		try {
			deleted += db.delete("items", whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return deleted;
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return hasWhereArgs(whereArgs)
				? deleteWhere(whereClause, whereArgs)
				: deleteAllItems();
	}
}
