/*
 * Clears a time span in the items table by running SQL directly on the given database, skipping
 * one excluded id. Spans use i_begin and i_end, and an end of 0 means the item has no end. The
 * returned count adds up rows deleted and rows updated, including the shortened first half of each
 * split item. The new second halves it inserts are not counted. Calls are not wrapped in a
 * transaction here, so a failure partway leaves earlier steps applied unless the caller's own
 * transaction rolls them back.
 */
package com.briberix.apps.s3.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public final class ItemRangeEditor {

    public static int trimItems(SQLiteDatabase db, long fromDate, long toDate) throws IOException {
        // Passes -1L as the excluded id for callers that have no item to keep.
        return trimItems(db, fromDate, toDate, -1L);
    }

    // Clears the span from fromDate to toDate of all items but excludedId: items inside it are
    // deleted, overlapping ones are trimmed and ones spanning it are split in two.
    // A toDate (or item end) of 0 stands for an open end.
    public static int trimItems(SQLiteDatabase db, long fromDate, long toDate, long excludedId) throws IOException {

        int affected = 0;

        // Open-ended span: every item beginning at or after fromDate is deleted. An item starting
        // before it that ends after fromDate, or has no end, gets its end set to fromDate. With
        // fromDate 100, [50,0] becomes [50,100] and [120,150] is removed.
        if (toDate == 0L) {

            final String sql_delete = "_id != ? AND i_begin >= ?";
            final String[] sql_delete_params = new String[] { Long.toString(excludedId), Long.toString(fromDate) };

            affected += db.delete("items", sql_delete, sql_delete_params);

            final String sql_update = "_id != ? AND i_begin < ? AND (i_end == ? OR i_end > ?)";

            final ContentValues cv = new ContentValues();
            cv.put("i_end", fromDate);

            final String[] sql_update_params = new String[] {
                    Long.toString(excludedId),
                    Long.toString(fromDate),
                    "0",
                    Long.toString(fromDate) };

            affected += db.update("items", cv, sql_update, sql_update_params);

            return affected;

        }

        // The i_end > 0 test keeps open items out of this delete, since an end of 0 would
        // otherwise satisfy i_end <= toDate. For span [100,200], [120,180] is deleted but [120,0]
        // is not.
        final String sql_delete = "_id != ? AND i_begin >= ? AND i_end <= ? AND i_end > ?";

        final String spanStart = Long.toString(fromDate);
        final String spanEnd = Long.toString(toDate);

        final String[] sql_delete_params = new String[] {
                Long.toString(excludedId),
                spanStart,
                spanEnd,
                "0"
        };

        affected += db.delete("items", sql_delete, sql_delete_params);

        // Items still starting inside the span after the delete are pushed to begin at toDate. For
        // span [100,200], [150,250] becomes [200,250] and [150,0] becomes [200,0]. The delete must
        // run first or fully-contained items would be moved instead of removed.
        final String sql_update = "_id != ? AND i_begin >= ? AND i_begin < ?";

        final ContentValues cv = new ContentValues();
        cv.put("i_begin", toDate);

        final String[] sql_update_params = new String[] {
                Long.toString(excludedId),
                spanStart,
                spanEnd
        };

        affected += db.update("items", cv, sql_update, sql_update_params);

        cv.clear();
        cv.put("i_end", fromDate);

        // Items ending inside the span are cut back to end at fromDate. For span [100,200],
        // [50,150] becomes [50,100].
        final String sql_update_end = "_id != ? AND i_end > ? AND i_end <= ?";

        final String[] sql_update_end_params = new String[] {
                Long.toString(excludedId),
                spanStart,
                spanEnd
        };

        affected += db.update("items", cv, sql_update_end, sql_update_end_params);

        // Items that begin before the span and end after it, or never end, are untouched by the
        // earlier steps. Each is split into the part before and the part after the span.
        final String sql_covering_query = "_id != ? AND i_begin < ? AND (i_end > ? OR i_end == ?)";

        final String[] sql_query_params = new String[] {
                Long.toString(excludedId),
                spanStart,
                spanEnd,
                "0" };

        final Cursor itemCursor = db.query("items", null, sql_covering_query, sql_query_params, null, null, null);

        if (itemCursor == null)
            throw new IOException("CURSOR CANNOT BE NULL!");

        if (itemCursor.getCount() > 0) {
            if (itemCursor.moveToFirst()) {
                final int idxId = itemCursor.getColumnIndex("_id");
                final int idxEnd = itemCursor.getColumnIndex("i_end");
                final int idxMemo = itemCursor.getColumnIndex("i_memo");
                final int idxTaskId = itemCursor.getColumnIndex("i_tid");
                do {
                    cv.clear();
                    // The existing row keeps its id and becomes the first half: [50,300] becomes
                    // [50,100] for span [100,200].
                    cv.put("i_end", fromDate);

                    affected += db.update(
                            "items",
                            cv,
                            "_id == ?",
                            new String[] { Long.toString(itemCursor.getLong(idxId)) });

                    // The new row is the second half, [200,300] in that example. It copies the old
                    // end, memo and task id; no other columns are set here.
                    cv.clear();
                    cv.put("i_begin", toDate);
                    cv.put("i_end", itemCursor.getLong(idxEnd));
                    cv.put("i_memo", itemCursor.getString(idxMemo));
                    cv.put("i_tid", itemCursor.getLong(idxTaskId));

                    // A failed insert closes the cursor and throws. Items already changed in this
                    // call stay changed unless the caller's transaction rolls back.
                    if (db.insert("items", null, cv) < 0) {
                        itemCursor.close();
                        throw new IOException("CURSOR CANNOT BE NULL!");
                    }

                } while (itemCursor.moveToNext());
            }
        }
        itemCursor.close();

        return affected;

    }

}
