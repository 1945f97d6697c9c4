/*
 * Deletes ddays rows: all of them when whereArgs is null, otherwise the one row whose _id is the
 * single digit-only argument. whereClause is ignored.
 */
package com.briberix.apps.s3.data.db.deleter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DeleteDdays extends BaseDeleter {

	public DeleteDdays(SQLiteDatabase database) {
		super(database);
	}
	
	private int deleteAllDdays() {
		final SQLiteDatabase db = getDatabase();
		int deleted = 0;

		db.beginTransaction();
		try {
			deleted += db.delete("ddays", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return deleted;
	}
	
	private int deleteById(String[] whereArgs) {
		// Throws IllegalArgumentException for several arguments or a non-digit argument, before
		// any transaction opens.
		if (!isSingleId(whereArgs)) {
			throw new IllegalArgumentException("NULL or a id is only accepted for whereArgs");
		}
		final SQLiteDatabase db = getDatabase();
		int deleted = 0;
		
		db.beginTransaction();
		try {
			// Returns 0 or 1 because _id is the primary key. On SQLException the transaction rolls
			// back and 0 is returned.
			deleted += db.delete("ddays", "_id == ?", whereArgs);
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
				? deleteById(whereArgs)
				: deleteAllDdays();
	}
}
