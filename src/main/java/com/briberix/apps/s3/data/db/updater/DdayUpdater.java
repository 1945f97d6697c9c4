/*
 * Validates and applies column changes to rows of the ddays table. validate checks only the keys
 * present in the values: _id is forbidden, and year, month and day must fall in fixed ranges.
 * performUpdate then runs a single update in a transaction and returns the changed row count. If
 * an SQLException is caught and printed, it returns 0.
 */
package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DdayUpdater extends BaseUpdater {

    /**
     * Constructor for update ddays
     * 
     * @param database
     *            database
     */
    public DdayUpdater(SQLiteDatabase database) {
        super(database);
    }

    private void validate(ContentValues contentValues) throws ValidationException {
        if (contentValues == null) {
            throw new ValidationException("CONTENT VALUES CANNOT BE NULL!");
        }

        if (contentValues.containsKey("_id")) {
            throw new ValidationException("NO PERMIT ID CHANGE!");
        }

        // The year must lie in 2012 to 2036 inclusive; for example, 2036 passes and 2037 throws
        // with the value in the message.
        if (contentValues.containsKey("d_year") &&
                (contentValues.getAsInteger("d_year") < 2012 ||
                 contentValues.getAsInteger("d_year") > 2036)) {
            throw new ValidationException("WRONG Dday YEAR: " + contentValues.getAsInteger("d_year"));
        }

        // The month is accepted from 0 to 11, so a value of 12 is rejected.
        if (contentValues.containsKey("d_month") &&
                (contentValues.getAsInteger("d_month") < 0 ||
                 contentValues.getAsInteger("d_month") > 11)) {
            throw new ValidationException("WRONG Dday MONTH: " + contentValues.getAsInteger("d_month"));
        }

        // The day is accepted from 0 to 31 inclusive, so 32 throws.
        if (contentValues.containsKey("d_day") &&
                (contentValues.getAsInteger("d_day") < 0 ||
                 contentValues.getAsInteger("d_day") > 31)) {
            throw new ValidationException("WRONG Dday DAY: " + contentValues.getAsInteger("d_day"));
        }
    }

    private int performUpdate(ContentValues contentValues, String where, String[] selectionArgs) {
        final SQLiteDatabase db = getDatabase();
        int rows = 0;

        // A caught SQLException skips setTransactionSuccessful, so endTransaction rolls back and 0
        // is returned.
        db.beginTransaction();
        try {
            rows = db.update("ddays", contentValues, where, selectionArgs);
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
