/*
 * Inserts a task into an existing group. validate requires every task field, checks that the name
 * is non-empty, that the goals and alarm cycle are non-negative, and that the favorite and hide
 * flags hold a YES or NO value. insertTask then confirms that t_gid matches exactly one group row.
 * Unless the caller supplied one, it sets t_sort_order to the number of tasks already in that
 * group.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briberix.apps.s3.data.YesNoFlag;
import com.briberix.apps.s3.data.YesNoSwitch;

public final class TaskInserter extends BaseInserter {

    public TaskInserter(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public long insert(ContentValues values) throws InsertException {
        // validation
        validate(values);

        // insertion
        return insertTask(values);
    }

    private void validate(ContentValues values) throws InsertException {
        if (values == null)
            throw new InsertException("ContentValue CANNOT BE NULL!");
        if (!values.containsKey("t_name"))
            throw new InsertException("NO TASK NAME FOUND!");

        if (!values.containsKey("t_day_goal"))
            throw new InsertException("NO day_goal FOUND!");
        if (!values.containsKey("t_level_goal"))
            throw new InsertException("NO level_goal FOUND!");
        if (!values.containsKey("t_alarm_cycle"))
            throw new InsertException("NO alarmCycle FOUND!");
        if (!values.containsKey("t_favorite"))
            throw new InsertException("NO favorite FOUND!");
        if (!values.containsKey("t_hide"))
            throw new InsertException("NO hide FOUND!");

        if (!values.containsKey("t_color"))
            throw new InsertException("NO color FOUND!");

        if (!values.containsKey("t_gid"))
            throw new InsertException("NO group_id FOUND!");

        if (TextUtils.isEmpty(values.getAsString("t_name")))
            throw new InsertException("TASK NAME CANNOT BE EMPTY!");

        // Zero passes for both goals and the alarm cycle; only negative values are rejected.
        if (values.getAsLong("t_day_goal") < 0)
            throw new InsertException("WRONG day_goal!");
        if (values.getAsLong("t_level_goal") < 0)
            throw new InsertException("WRONG level_goal!");
        if (values.getAsLong("t_alarm_cycle") < 0)
            throw new InsertException("WRONG alarm_cycle!");
        // favorite is checked against YesNoFlag and hide against YesNoSwitch; any integer other
        // than the matching YES or NO value is rejected.
        if (values.getAsInteger("t_favorite") != YesNoFlag.YES.getValue() &&
                values.getAsInteger("t_favorite") != YesNoFlag.NO.getValue())
            throw new InsertException("WRONG favorite!");
        if (values.getAsInteger("t_hide") != YesNoSwitch.YES.getValue() &&
                values.getAsInteger("t_hide") != YesNoSwitch.NO.getValue())
            throw new InsertException("WRONG hide!");

    }

    private long insertTask(ContentValues values) {
        final SQLiteDatabase database = getDatabase();

        Cursor cursor = database.query("groups",
                new String[]{"_id"},
                "_id == ? ",
                new String[]{String.valueOf(values.getAsLong("t_gid"))},
                null, null, null);

        if (cursor == null)
            return -1;

        long rowId = -1;

        // Any count other than exactly one matching group leaves rowId at -1 and inserts nothing.
        if (cursor.getCount() == 1) {

            cursor.close();

            // A caller-supplied t_sort_order is kept as is; otherwise the task is appended, so a
            // group with 4 tasks gives sort order 4, written into the caller's ContentValues.
            if (!values.containsKey("t_sort_order")) {

                int task_count = 0;

                Cursor c = database.query("tasks",
                        new String[]{"_id"},
                        "t_gid == ?",
                        new String[]{values.getAsString("t_gid")},
                        null, null, null);

                if (c != null) {
                    task_count = c.getCount();
                    c.close();
                }

                values.put("t_sort_order", task_count);
            }

            // rowId is the new row id, or -1 if the insert fails.
            rowId = database.insert("tasks", null, values);


        } else
            cursor.close();

        return rowId;
    }
}
