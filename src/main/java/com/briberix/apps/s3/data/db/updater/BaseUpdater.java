package com.briberix.apps.s3.data.db.updater;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * base updater
 * 
 */
public abstract class BaseUpdater {

    /**
     * Set once at construction. Subclasses run both their validation queries and their updates on
     * this database through getDatabase.
     */
    private final SQLiteDatabase database;

    /**
     * constructor for BaseUpdater
     * 
     * @param database
     */
    protected BaseUpdater(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * get SQliteDatabase
     */
    protected SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * update data
     * 
     * @param values
     *            update column values
     * @param whereClause
     *            update condition
     * @param whereArgs 
     *            where args       
     */
    public abstract int update(ContentValues values, String whereClause, String[] whereArgs) throws ValidationException;
}
