/*
 * A ContentProvider over a SQLite database from DbHelper that serves five paths: item, task,
 * group, category and dday, matched to codes 10 to 50. query reads the matching table directly,
 * while insert, update and delete hand the work to per-table classes. After a write succeeds,
 * observers of the URI are notified, and query cursors are registered on the same URI so they see
 * those changes. Failures are logged and turned into null or 0. An unknown URI throws from query
 * and delete but gives null or 0 from insert and update, because those two catch every Exception.
 */
package com.briberix.apps.s3.data.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.briberix.apps.s3.data.db.deleter.BaseDeleter;
import com.briberix.apps.s3.data.db.deleter.DeleteAll;
import com.briberix.apps.s3.data.db.deleter.DeleteDdays;
import com.briberix.apps.s3.data.db.deleter.DeleteGroups;
import com.briberix.apps.s3.data.db.deleter.DeleteItems;
import com.briberix.apps.s3.data.db.deleter.DeleteTasks;
import com.briberix.apps.s3.data.db.inserters.BaseInserter;
import com.briberix.apps.s3.data.db.inserters.CategoryInserter;
import com.briberix.apps.s3.data.db.inserters.DdayInserter;
import com.briberix.apps.s3.data.db.inserters.GroupInserter;
import com.briberix.apps.s3.data.db.inserters.ItemInserter;
import com.briberix.apps.s3.data.db.inserters.TaskInserter;
import com.briberix.apps.s3.data.db.updater.BaseUpdater;
import com.briberix.apps.s3.data.db.updater.CategoryUpdater;
import com.briberix.apps.s3.data.db.updater.DdayUpdater;
import com.briberix.apps.s3.data.db.updater.GroupUpdater;
import com.briberix.apps.s3.data.db.updater.ItemUpdater;
import com.briberix.apps.s3.data.db.updater.TaskUpdater;

public class Provider extends ContentProvider {

    /**
     * Root URI for this provider's authority. The paths registered below are appended to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.briberix.apps.sc");

    private static final UriMatcher uriMatcher;
    static {
        // The match codes are fixed numbers shared by delete, insert, query and update, so a new
        // path needs a case in all four switches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.briberix.apps.sc", "item", 10);
        uriMatcher.addURI("com.briberix.apps.sc", "task", 20);
        uriMatcher.addURI("com.briberix.apps.sc", "group", 30);
        uriMatcher.addURI("com.briberix.apps.sc", "category", 40);
        uriMatcher.addURI("com.briberix.apps.sc", "dday", 50);
    }

    /**
     * Created in onCreate and replaced by reloadDatabase. Every operation returns null or 0 while
     * it is null.
     */
    private DbHelper dbHelper;

    public Provider() {}

    /**
     * The old helper is closed before a new one is built. Callers still holding its database or
     * cursors should not use them afterwards.
     */
    public void reloadDatabase() {

        if (dbHelper != null)
            dbHelper.close();

        dbHelper = new DbHelper(getContext());

    }

    /**
     * The database the provider writes to, so that a caller on this process can wrap many of its
     * operations in one transaction.
     */
    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * The IllegalArgumentException for an unknown URI is not a SQLiteException, so it escapes this
     * try and reaches the caller. Only database errors become 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (dbHelper != null) {

            try {

                int result = 0;

                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                BaseDeleter deleter;

                switch (uriMatcher.match(uri)) {
                    case 10:
                        deleter = new DeleteItems(db);
                        break;
                    case 20:
                        deleter = new DeleteTasks(db);
                        break;
                    case 30:
                        deleter = new DeleteGroups(db);
                        break;
                    case 40:
                        // The category path deletes through DeleteAll, not a category-specific
                        // deleter.
                        deleter = new DeleteAll(db);
                        break;
                    case 50:
                        deleter = new DeleteDdays(db);
                        break;
                    default:
                        throw new IllegalArgumentException("no matching uri: " + uri.toString());
                }

                result = deleter.delete(selection, selectionArgs);
                // Observers are notified only when rows were actually removed.
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                return result;

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                return 0;
            }

        }

        return 0;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Any exception, an unknown URI included, is logged and gives null. TaskManager turns that
     * null into an IOException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (dbHelper != null) {

            try {

                final long rowId;

                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                BaseInserter inserter;

                switch (uriMatcher.match(uri)) {
                    case 10:
                        inserter = new ItemInserter(db);
                        break;
                    case 20:
                        inserter = new TaskInserter(db);
                        break;
                    case 30:
                        inserter = new GroupInserter(db);
                        break;
                    case 40:
                        inserter = new CategoryInserter(db);
                        break;
                    case 50:
                        inserter = new DdayInserter(db);
                        break;
                    default:
                        throw new IllegalArgumentException("no matching uri!");
                }

                rowId = inserter.insert(values);
                // Unlike update and delete, the change is announced whatever rowId the inserter
                // returns.
                getContext().getContentResolver().notifyChange(uri, null);
                // Appends the new row id to the path, so a task insert gives the task URI plus the
                // id that ContentUris.parseId reads back.
                return ContentUris.withAppendedId(uri, rowId);

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;

    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * The table is chosen before the try, so an unknown URI throws IllegalArgumentException to the
     * caller. Selection, arguments, projection and sort order go to SQLite unchanged, without
     * grouping.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (dbHelper != null) {

            String table = null;

            switch (uriMatcher.match(uri)) {
                case 10:
                    table = "items";
                    break;
                case 20:
                    table = "tasks";
                    break;
                case 30:
                    table = "groups";
                    break;
                case 40:
                    table = "categories";
                    break;
                case 50:
                    table = "ddays";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            try {

                final SQLiteDatabase db = dbHelper.getReadableDatabase();

                final Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                // Registering the URI lets observers of this cursor hear about the notifyChange
                // calls that successful writes make on the same URI.
                if (c != null)
                    c.setNotificationUri(getContext().getContentResolver(), uri);

                return c;

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            }

        }

        return null;

    }

    /**
     * Any exception, an unknown URI included, is logged and gives 0 rows. TaskManager's saveTask
     * then skips its refresh and broadcast.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        if (dbHelper != null) {

            try {

                int result = 0;

                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                BaseUpdater updater;

                switch (uriMatcher.match(uri)) {
                    case 10:
                        updater = new ItemUpdater(db);
                        break;
                    case 20:
                        updater = new TaskUpdater(db);
                        break;
                    case 30:
                        updater = new GroupUpdater(db);
                        break;
                    case 40:
                        updater = new CategoryUpdater(db);
                        break;
                    case 50:
                        updater = new DdayUpdater(db);
                        break;
                    default:
                        throw new IllegalArgumentException("no matching uri!");
                }
                result = updater.update(values, selection, selectionArgs);
                // Observers are notified only when at least one row changed.
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                return result;

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return 0;

    }
}
