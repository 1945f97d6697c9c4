/*
 * Validates and applies column changes to rows of the items table, with extra steps when the time
 * range moves. validate rejects an _id change and checks that a new i_tid names exactly one row in
 * tasks. If i_begin or i_end is changing, performUpdate reads the single target row, merges its
 * range with the new values, checks the result and calls ItemRangeEditor.trimItems before the
 * update. Any early return leaves the transaction unmarked, so endTransaction rolls back and the
 * caller gets 0.
 */
package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briberix.apps.s3.data.db.ItemRangeEditor;

import java.io.IOException;

public final class ItemUpdater extends BaseUpdater {

    public ItemUpdater(SQLiteDatabase database) {
        super(database);
    }

    private void validate(ContentValues contentValues) throws ValidationException {
        if (contentValues == null) {
            throw new ValidationException("CONTENT VALUES CANNOT BE NULL!");
        }

        if (contentValues.containsKey("_id")) {
            throw new ValidationException("NO PERMIT ID CHANGE!");
        }

        // A new i_tid is looked up in tasks by _id; any count other than one throws INVALID TID.
        if (contentValues.containsKey("i_tid")) {
            final Cursor cursor = getDatabase().query(
                    "tasks", new String[] { "_id" }, 
                    "_id == ? ",
                    new String[] { contentValues.getAsString("i_tid") }, null, null, null);
            if (cursor == null) {
                throw new ValidationException("CURSOR CANNOT BE NULL!");
            }
            if (cursor.getCount() != 1) {
                cursor.close();
                throw new ValidationException("INVALID TID!");
            }
            cursor.close();
        }
    }

    private int performUpdate(ContentValues contentValues, String where, String[] selectionArgs) {
        final SQLiteDatabase db = getDatabase();
        int rows = 0;

        db.beginTransaction();
        try {
            // Range edits need the single target row, so the caller's where and selectionArgs are
            // reused to read its current _id, i_begin and i_end.
            if (contentValues.containsKey("i_begin") ||
                    contentValues.containsKey("i_end")) {
                final Cursor cursor = db.query(
                        "items", 
                        new String[] { "_id", "i_begin", "i_end" }, 
                        where,
                        selectionArgs, null, null, null);
                if (cursor == null) {
                    return rows;
                }
                // With zero or several matching rows, the range edit is ambiguous, so nothing is
                // written.
                if (cursor.getCount() != 1) {
                    cursor.close();
                    return rows;
                }

                long id = -1;
                long begin = 0;
                long end = 0;          

                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    begin = cursor.getLong(cursor.getColumnIndex("i_begin"));
                    end = cursor.getLong(cursor.getColumnIndex("i_end"));                    
                }
                cursor.close();

                // Values absent from the update keep their stored numbers; for example, stored
                // 1000 to 2000 with only i_end 1500 gives 1000 to 1500.
                if (contentValues.containsKey("i_begin")) {
                    begin = contentValues.getAsLong("i_begin");
                }
                if (contentValues.containsKey("i_end")) {
                    end = contentValues.getAsLong("i_end");
                }
                // The merged range needs begin above 0, end not negative, and begin before end
                // unless end is 0; for example, i_begin 2500 alone against a stored end of 2000
                // returns 0.
                if (begin <= 0) {
                    return rows;
                }
                if (end < 0) {
                    return rows;
                }
                if (end != 0 && begin >= end) {
                    return rows;
                }
                // trimItems gets the same db while the transaction is open, before the row
                // changes; an IOException from it returns 0 and rolls the transaction back.
                try {
                    ItemRangeEditor.trimItems(db, begin, end, id);
                } catch (IOException e) {
                    e.printStackTrace();
                    return rows;
                }
            }

            rows = db.update("items", contentValues, where, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return rows;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.briberix.apps.s3.data.db.updater.BaseUpdater#update(android.content.ContentValues,
     *      java.lang.String, java.lang.String[])
     */
    @Override
    public int update(ContentValues values, String where, String[] selectionArgs) throws ValidationException {
        validate(values);
        return performUpdate(values, where, selectionArgs);
    }
}
