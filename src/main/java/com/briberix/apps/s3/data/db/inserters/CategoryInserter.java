/*
 * Inserts one category row after validating it, and refuses the row when a category of the same
 * type is already stored, so this path keeps at most one category per type.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briberix.apps.s3.data.CategoryType;

public final class CategoryInserter extends BaseInserter {

    public CategoryInserter(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns the new row id, or -1 when a category of that type already exists or the insert
     * fails; bad input throws InsertException before the database is touched.
     */
    @Override
    public long insert(ContentValues values) throws InsertException {
        // validation
        validate(values);

        // insertion
        return insertCategory(values);
    }

    /**** validators ****/
    private void validate(ContentValues values) throws InsertException {
        if (values == null)
            throw new InsertException("ContentValue CANNOT BE NULL!");
        if (!values.containsKey("c_name"))
            throw new InsertException("NO CATEGORY NAME FOUND!");
        if (!values.containsKey("c_category_type"))
            throw new InsertException("NO CATEGORY TYPE FOUND!");
        if (TextUtils.isEmpty(values.getAsString("c_name")))
            throw new InsertException("CATEGORY NAME CANNOT BE EMPTY!");

        // Only the STUDY and ETC types may be inserted; any other type is rejected, with the type
        // named in the message.
        CategoryType category_type = CategoryType.fromValue(values.getAsInteger("c_category_type"));
        if (category_type != CategoryType.STUDY && category_type != CategoryType.ETC)
            throw new InsertException("NOT ALLOWED CATEGORY TYPE: " + category_type);

    }


    /**** 데이터 삽입 ****/
    private long insertCategory(ContentValues values) {
        final SQLiteDatabase database = getDatabase();

        // 같은 타입의 카테고리는 하나만 허용한다.
        Cursor cursor = database.query("categories",
                new String[]{"_id"}, "c_category_type == ?",
                new String[]{values.getAsString("c_category_type")}, null, null, null);

        // With no cursor, the uniqueness check is skipped and the row is inserted directly.
        if (cursor == null)
            return database.insert("categories", null, values);

        // An existing row of this type means -1 is returned and nothing is inserted.
        if (cursor.getCount() != 0) {
            cursor.close();
            return -1;
        }

        cursor.close();
        return database.insert("categories", null, values);
    }
}
