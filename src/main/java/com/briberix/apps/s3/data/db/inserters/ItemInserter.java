/*
 * Inserts a time item for an existing task after checking its begin and end values.
 * ItemRangeEditor.trimItems clears the covered span first, and the trim and the insert run in one
 * transaction, so a failed trim is rolled back with nothing inserted.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briberix.apps.s3.data.db.ItemRangeEditor;

import java.io.IOException;

public final class ItemInserter extends BaseInserter {

    public ItemInserter(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public long insert(ContentValues values) throws InsertException {
        // validation
        validate(values);

        // insertion
        return insertItem(values);
    }

    private void validate(ContentValues values) throws InsertException {
        if (values == null)
            throw new InsertException("ContentValues CANNOT BE NULL!");

        // The keys must be present; begin must then be positive and end must be zero or more.
        if (!values.containsKey("i_begin"))
            throw new InsertException("NO begin FOUND!");
        if (!values.containsKey("i_end"))
            throw new InsertException("NO end FOUND!");
        if (!values.containsKey("i_tid"))
            throw new InsertException("NO task_id FOUND!");

        // begin, end 값의 범위를 체크
        if (values.getAsLong("i_begin") <= 0)
            throw new InsertException("WRONG begin!");
        if (values.getAsLong("i_end") < 0)
            throw new InsertException("WRONG end!");

        // end가 0인 경우는 begin 값만 0보다 크면 된다.
        // end가 0보다 큰 경우는 반드시 begin 값 보다 end 값이 커야 한다.
        if (values.getAsLong("i_end") > 0) {
            // A positive end must exceed begin: begin 100 with end 200 passes, and begin 100 with
            // end 100 throws. When end is 0, only begin > 0 is required.
            if (values.getAsLong("i_begin") >= values.getAsLong("i_end")) {
                throw new InsertException("[insertItem] Wrong begin!");
            }
        }
    }

    private long insertItem(ContentValues values) {
        final SQLiteDatabase database = getDatabase();

        // task 아이디 체크
        Cursor cursor = database.query("tasks",
                new String[]{"_id"},
                "_id == ? ",
                new String[]{values.getAsString("i_tid")},
                null, null, null);

        if (cursor == null)
            return -1;

        // The task id must match exactly one tasks row; otherwise -1 is returned before any change
        // is made.
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.close();

        long rowId = -1L;

        database.beginTransaction();

        try {

            try {
                // 삽입 구간의 기존 아이템을 정리한다. IOException 발생 시 삽입하지 않는다.
                ItemRangeEditor.trimItems(database, values.getAsLong("i_begin"), values.getAsLong("i_end"));
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back whatever trimItems changed, and -1 is returned.
                return -1;
            }


            // 아이템 삽입
            rowId = database.insert("items", null, values);

            database.setTransactionSuccessful();

        } catch (SQLException e) {
            // An SQLException from the trim also leaves the transaction unmarked, so it is rolled
            // back and rowId is still -1.
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }


        return rowId;
    }
}
