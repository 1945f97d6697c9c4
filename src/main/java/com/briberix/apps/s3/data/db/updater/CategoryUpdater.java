/*
 * Validates and then applies column changes to rows of the categories table. update calls
 * validate, which throws ValidationException before anything is written, and only then calls
 * performUpdate. performUpdate runs one SQLiteDatabase.update inside a transaction and returns the
 * number of rows changed. An SQLException during the update is printed and swallowed, so the
 * caller sees 0 instead of an exception.
 */
package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class CategoryUpdater extends BaseUpdater {

    /**
     * Constructor for update categories
     *
     * @param database
     *            database
     */
    public CategoryUpdater(SQLiteDatabase database) {
        super(database);       
    }

    private void validate(ContentValues contentValues) throws ValidationException {
        if (contentValues == null) {
            throw new ValidationException("CONTENT VALUES CANNOT BE NULL!");
        }

        // Rows are picked by the where clause; _id itself may not be rewritten, whatever value is
        // given.
        if (contentValues.containsKey("_id")) {
            throw new ValidationException("NO PERMIT ID CHANGE!");
        }

        // The name is optional here, but if the key is present, a null or empty string is
        // rejected.
        if (contentValues.containsKey("c_name") && 
                TextUtils.isEmpty(contentValues.getAsString("c_name"))) {
            throw new ValidationException("NO PERMIT EMPTY NAME!");
        }

        // Any presence of c_category_type rejects the whole update, even if the value equals the
        // stored one.
        if (contentValues.containsKey("c_category_type")) {
            throw new ValidationException("NO PERMIT CATEGORY TYPE CHANGE!");
        }
    }

    private int performUpdate(ContentValues contentValues, String where, String[] selectionArgs) {
        final SQLiteDatabase db = getDatabase();
        int rows = 0;

        // If update throws, setTransactionSuccessful is skipped, so endTransaction rolls back and
        // rows stays at 0.
        db.beginTransaction();
        try {
            rows = db.update("categories", contentValues, where, selectionArgs);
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
