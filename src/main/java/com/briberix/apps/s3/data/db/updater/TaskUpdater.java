/*
 * Validates and applies column changes to rows of the tasks table. validate checks only the keys
 * present in the values: _id may not change, the name may not be empty and four numeric columns
 * may not be negative. The favorite and hide flags must equal the YES or NO value of YesNoFlag and
 * YesNoSwitch, and a new t_gid must name exactly one row in groups. performUpdate then runs one
 * update inside a transaction and returns the changed row count, or 0 after a caught SQLException.
 */
package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briberix.apps.s3.data.YesNoFlag;
import com.briberix.apps.s3.data.YesNoSwitch;

public final class TaskUpdater extends BaseUpdater {

    public TaskUpdater(SQLiteDatabase database) {
        super(database);
    }

    private void validate(ContentValues contentValues) throws ValidationException {
        if (contentValues == null) {
            throw new ValidationException("CONTENT VALUES CANNOT BE NULL!");
        }

        if (contentValues.containsKey("_id")) {
            throw new ValidationException("NO PERMIT ID CHANGE!");
        }

        // A present t_name must be non-null and non-empty; omitting the key leaves the name as
        // stored.
        if (contentValues.containsKey("t_name") &&
                TextUtils.isEmpty(contentValues.getAsString("t_name"))) {
            throw new ValidationException("NO PERMIT EMPTY NAME!");
        }

        // Day goal, level goal, alarm cycle and sort order share one rule: 0 and above pass, and
        // any negative value throws.
        if (contentValues.containsKey("t_day_goal") &&
                contentValues.getAsLong("t_day_goal") < 0) {
            throw new ValidationException("NO PERMIT MINUS DAY GOAL!");
        }

        if (contentValues.containsKey("t_level_goal") &&
                contentValues.getAsLong("t_level_goal") < 0) {
            throw new ValidationException("NO PERMIT MINUS LEVEL GOAL!");
        }

        if (contentValues.containsKey("t_alarm_cycle") &&
                contentValues.getAsLong("t_alarm_cycle") < 0) {
            throw new ValidationException("NO PERMIT MINUS ALARM CYCLE!");
        }

        if (contentValues.containsKey("t_sort_order") &&
                contentValues.getAsLong("t_sort_order") < 0) {
            throw new ValidationException("NO PERMIT MINUS SORT ORDER!");
        }

        // Favorite is checked against YesNoFlag, while hide below is checked against YesNoSwitch;
        // any other integer throws.
        if (contentValues.containsKey("t_favorite") && 
                (contentValues.getAsInteger("t_favorite") != YesNoFlag.YES.getValue() && 
                 contentValues.getAsInteger("t_favorite") != YesNoFlag.NO.getValue())) {
            throw new ValidationException("NO PERMIT WRONG FAVORITE VALUE!");
        }

        if (contentValues.containsKey("t_hide") && 
                (contentValues.getAsInteger("t_hide") != YesNoSwitch.YES.getValue() && 
                 contentValues.getAsInteger("t_hide") != YesNoSwitch.NO.getValue())) {
            throw new ValidationException("NO PERMIT WRONG HIDE VALUE!");
        }

        // A new t_gid is bound as a string and looked up in groups._id; a count other than one
        // throws, and the cursor is closed on both the failing and the passing path.
        if (contentValues.containsKey("t_gid")) {
            final Cursor cursor = getDatabase().query(
                    "groups", new String[] { "_id" }, "_id == ? ",
                    new String[] { contentValues.getAsString("t_gid") }, null, null, null);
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

        // If update throws, endTransaction runs without setTransactionSuccessful and rolls the
        // change back.
        db.beginTransaction();
        try {
            rows = db.update("tasks", contentValues, where, selectionArgs);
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
