/*
 * Deletes tasks and the items attached to them through i_tid, either every task or the single task
 * whose _id is given. Groups and categories are left alone, and whereClause is ignored.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DeleteTasks extends BaseDeleter {

	public DeleteTasks(SQLiteDatabase database) {
		super(database);
	}
	
	private int deleteAll() {
		int numberOfDeleted = 0;
		final SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// Items are cleared before tasks, and the count is the sum of both.
			numberOfDeleted += db.delete("items", null, null);
			numberOfDeleted += db.delete("tasks", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
			// rolled back below, so nothing was deleted
			numberOfDeleted = 0;
		} finally {
			db.endTransaction();
		}
		return numberOfDeleted;
	}
	
	/**
	 * The one argument serves as both the items' i_tid and the task's _id.
	 */
	private int deleteById(String[] whereArgs) {
		if (!isSingleId(whereArgs)) {
			throw new IllegalArgumentException("NULL or a tid is only accepted for whereArgs");
		}
		final SQLiteDatabase db = getDatabase();
		int numberOfDeleted = 0;

		db.beginTransaction();
		try {
			// Items go first, then the task. For example, a task with 4 items returns 5, or 0
			// after a rolled-back SQLException.
			numberOfDeleted += db.delete("items", "i_tid == ?", whereArgs);
			numberOfDeleted += db.delete("tasks", "_id == ?", whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
			// rolled back below, so nothing was deleted
			numberOfDeleted = 0;
		} finally {
			db.endTransaction();
		}

		return numberOfDeleted;
	}
	
	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return hasWhereArgs(whereArgs)
				? deleteById(whereArgs)
				: deleteAll();
	}
}
