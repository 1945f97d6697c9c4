/*
 * Deletes groups together with their tasks and the items of those tasks, either all groups or one
 * group chosen by id. whereClause is ignored.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class DeleteGroups extends BaseDeleter {

	public DeleteGroups(SQLiteDatabase database) {
		super(database);
	}

	private int deleteAll() {
		int numberOfDeleted = 0;
		final SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// Categories are kept, and the count is the sum of rows removed from all three tables.
			numberOfDeleted += db.delete("items", null, null);
			numberOfDeleted += db.delete("tasks", null, null);
			numberOfDeleted += db.delete("groups", null, null);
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

	private int deleteByGid(String[] whereArgs) {
		if (!isSingleId(whereArgs)) {
			throw new IllegalArgumentException("NULL or a gid is only accepted for whereArgs");
		}
		// Task ids are read before the transaction starts. Then each task's items are deleted with
		// one query per id.
		final ArrayList<Long> ids = findTaskIds(whereArgs);

		final SQLiteDatabase db = getDatabase();
		int numberOfDeleted = 0;

		db.beginTransaction();
		try {
			if (ids.size() > 0) {
				for (long id : ids) {
					numberOfDeleted += db.delete("items", "i_tid == ?", new String[] {Long.toString(id)});
				}
				numberOfDeleted += db.delete("tasks", "t_gid == ?", whereArgs);
			}
			// This delete runs even when the group has no tasks. For example, two tasks with three
			// items each give 6 + 2 + 1 = 9.
			numberOfDeleted += db.delete("groups", "_id == ?", whereArgs);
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
				? deleteByGid(whereArgs)
				: deleteAll();
	}
}
