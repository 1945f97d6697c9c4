/*
 * Base for table-specific inserters: each subclass validates a ContentValues row in insert and
 * writes it through the SQLiteDatabase given at construction.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseInserter {

    private final SQLiteDatabase database;

    protected BaseInserter(SQLiteDatabase database) {
        this.database = database;
    }

    public abstract long insert(ContentValues values) throws InsertException;

    protected SQLiteDatabase getDatabase() {
        return database;
    }
}
