/*
 * Upgrades the items table in three steps: it adds an i_affinity column defaulting to 0, turns
 * every i_state of -1 into 0, and then sets each row's i_affinity to its own _id. The column is
 * added first because the backfill writes into it.
 */
package com.briberix.apps.s3.data.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class ItemsMigration
{
	static void upgradeItems(SQLiteDatabase db)
	{
		addAffinityColumn(db);
		resetStates(db);
		backfillAffinity(db);
	}

	private static void addAffinityColumn(SQLiteDatabase db)
	{
		String query = "ALTER TABLE items ADD COLUMN i_affinity INTEGER DEFAULT 0;";
		db.execSQL(query);
	}

	/**
	 * Resets every item whose state is -1 to state 0.
	 */
	private static void resetStates(SQLiteDatabase db)
	{
		ContentValues reset = new ContentValues();
		reset.put("i_state", 0);
		db.update("items", reset, "i_state == ?", new String[]{Integer.toString(-1)});
	}

	/**
	 * Sets the affinity of every existing item to its own id.
	 */
	private static void backfillAffinity(SQLiteDatabase db)
	{
		Cursor c = db.query("items",
				new String[]
				{
						"_id"
				}, null, null, null, null, null);

		if (c == null)
		{
			return;
		}

		if (c.getCount() == 0)
		{
			c.close();
			return;
		}

		// One update runs per row; for example, the row with _id 7 ends with i_affinity 7.
		if (c.moveToFirst())
		{
			final int index = c.getColumnIndex("_id");
			do
			{
				long id = c.getLong(index);
				ContentValues migrate = new ContentValues();
				migrate.put("i_affinity", id);
				db.update("items", migrate, "_id == ?", new String[]{Long.toString(id)});
			} while (c.moveToNext());
		}

		c.close();
	}
}
