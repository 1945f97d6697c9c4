/*
 * Clears items, tasks, groups and categories in one transaction, whatever arguments delete
 * receives, and leaves ddays as it is.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DeleteAll extends BaseDeleter {

	public DeleteAll(SQLiteDatabase database) {
		super(database);
	}
	
	private int deleteAll() {
		int deleted = 0;
		final SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// Child tables go first. The return value is the sum, e.g. 5 items + 2 tasks + 1 group
			// + 1 category = 9.
			deleted += db.delete("items", null, null);
			deleted += db.delete("tasks", null, null);
			deleted += db.delete("groups", null, null);
			deleted += db.delete("categories", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
			// rolled back below, so nothing was deleted
			deleted = 0;
		} finally {
			db.endTransaction();
		}
		return deleted;
	}
	
	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return deleteAll();
	}
}
