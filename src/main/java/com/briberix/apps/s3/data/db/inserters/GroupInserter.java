/*
 * Adds a group under an existing category. validate checks that the name, color and category id
 * are present. insertGroup then confirms that g_cid matches exactly one category row and appends
 * the group by setting g_sort_order to the current number of groups in that category.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class GroupInserter extends BaseInserter {

    public GroupInserter(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public long insert(ContentValues values) throws InsertException {
        // validation
        validate(values);

        // insertion
        return insertGroup(values);
    }

    private void validate(ContentValues values) throws InsertException {
        if (values == null)
            throw new InsertException("ContentValues CANNOT BE NULL!");

        // mandatory value 여부 체크
        if (!values.containsKey("g_name"))
            throw new InsertException("NO GROUP NAME FOUND!");
        if (!values.containsKey("g_color"))
            throw new InsertException("NO GROUP COLOR FOUND!");
        if (!values.containsKey("g_cid"))
            throw new InsertException("NO CATEGORY_ID FOUND!");
        // The name must be non-null and non-empty; the color and category id only need to be
        // present.
        if (TextUtils.isEmpty(values.getAsString("g_name")))
            throw new InsertException("GROUP NAME CANNOT BE EMPTY!");
    }

    /**** 그룹 삽입 ****/
    private long insertGroup(ContentValues values) {
        final SQLiteDatabase database = getDatabase();

        Cursor cursor = database.query("categories",
                new String[]{"_id"},
                "_id == ? ",
                new String[]{values.getAsString("g_cid")},
                null, null, null);

        if (cursor == null)
            return -1;

        // Zero matches and several matches for g_cid both return -1 without inserting.
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.close();

        int group_count = 0;

        Cursor c = database.query("groups",
                new String[]{"_id"},
                "g_cid == ?",
                new String[]{values.getAsString("g_cid")},
                null, null, null);

        if (c != null) {
            group_count = c.getCount();
            c.close();
        }

        // This writes into the caller's ContentValues: a category already holding 3 groups gives
        // the new group sort order 3, and a missing cursor gives 0.
        values.put("g_sort_order", group_count);
        return database.insert("groups", null, values);
    }
}
