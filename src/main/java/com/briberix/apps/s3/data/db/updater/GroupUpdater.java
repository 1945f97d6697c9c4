/*
 * Validates and applies column changes to rows of the groups table. validate rejects an _id
 * change, an empty name and a negative sort order. If a new category id is given, it queries
 * categories to confirm that exactly one row has that _id. Only after validation passes does
 * performUpdate run the update inside a transaction; it returns the changed row count, or 0 after
 * printing a caught SQLException.
 */
package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class GroupUpdater extends BaseUpdater {

    public GroupUpdater(SQLiteDatabase database) {
        super(database);
    }

    private void validate(ContentValues contentValues) throws ValidationException {
        if (contentValues == null) {
            throw new ValidationException("CONTENT VALUES CANNOT BE NULL!");
        }

        if (contentValues.containsKey("_id")) {
            throw new ValidationException("NO PERMIT ID CHANGE!");
        }

        if (contentValues.containsKey("g_name") && 
                TextUtils.isEmpty(contentValues.getAsString("g_name"))) {
            throw new ValidationException("NO PERMIT EMPTY NAME!");
        }

        // A sort order of 0 is allowed; only values below 0 are refused.
        if (contentValues.containsKey("g_sort_order") && 
                contentValues.getAsInteger("g_sort_order") < 0) {
            throw new ValidationException("NO PERMIT NEGATIVE SORT ORDER!");
        }

        // g_cid is bound as a string argument against categories._id; a count of 0 means no such
        // category, and the cursor is closed on both the failing and the passing path.
        if (contentValues.containsKey("g_cid")) {
            final Cursor cursor = getDatabase().query(
                    "categories", new String[] { "_id" }, "_id == ? ",
                    new String[] { contentValues.getAsString("g_cid") }, null, null, null);
            // A null cursor throws straight away, because there is nothing to close.
            if (cursor == null) {
                throw new ValidationException("CURSOR CANNOT BE NULL!");
            }
            if (cursor.getCount() != 1) {
                cursor.close();
                throw new ValidationException("INVALID CID!");
            }
            cursor.close();
        }
    }

    private int performUpdate(ContentValues contentValues, String where, String[] selectionArgs) {
        final SQLiteDatabase db = getDatabase();
        int rows = 0;

        // On a caught SQLException, endTransaction runs without setTransactionSuccessful, which
        // rolls the update back.
        db.beginTransaction();
        try {
            rows = db.update("groups", contentValues, where, selectionArgs);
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
