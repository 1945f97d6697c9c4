/*
 * Holds an in-memory map of every task row keyed by id, rebuilt from the content resolver when the
 * store is built and on each refresh. Readers receive the cached Task objects themselves, so
 * changes made to them show in later reads until the next load replaces them. Group lists are
 * built by filtering on group id and sorting. The full list is formed by joining group lists in
 * GroupCache order. A single lazily built instance is shared.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.data.db.columns.TaskColumns;

import java.util.ArrayList;
import java.util.Collections;

public final class TaskStore {

    private static volatile TaskStore INSTANCE = null;

    private final Context context;
    /**
     * Maps each row's _id to the Task built from it. Its contents are replaced wholesale by load.
     */
    private final LongSparseArray<Task> tasks;

    /**
     * The first load runs in the constructor, so getInstance returns a filled store from the
     * start.
     */
    private TaskStore(Context context) {

        this.context = context;
        this.tasks = new LongSparseArray<>();

        load();

    }

    public static TaskStore getInstance(Context context) {

        if (INSTANCE == null) {

            synchronized (TaskStore.class) {

                if (INSTANCE == null)
                    INSTANCE = new TaskStore(context);

            }

        }

        return INSTANCE;

    }

    /**
     * Clears first, so rows deleted in the database also leave the cache. A null cursor leaves the
     * store empty, and column indices are looked up once per load rather than per row.
     */
    private void load() {

        tasks.clear();
        final Cursor cursorTasks = context.getContentResolver().query(TaskColumns.CONTENT_URI, null, null, null, null);
        if (cursorTasks != null) {
            if (cursorTasks.getCount() == 0) {
                cursorTasks.close();
            }
            else {
                if (cursorTasks.moveToFirst()) {

                    final int idxId = cursorTasks.getColumnIndex("_id");
                    final int idxName = cursorTasks.getColumnIndex("t_name");
                    final int idxDayGoal = cursorTasks.getColumnIndex("t_day_goal");
                    final int idxLevelGoal = cursorTasks.getColumnIndex("t_level_goal");
                    final int idxAlarmCycle = cursorTasks.getColumnIndex("t_alarm_cycle");
                    final int idxSortOrder = cursorTasks.getColumnIndex("t_sort_order");
                    final int idxFavorite = cursorTasks.getColumnIndex("t_favorite");
                    final int idxHide = cursorTasks.getColumnIndex("t_hide");
                    final int idxColor = cursorTasks.getColumnIndex("t_color");
                    final int idxGid = cursorTasks.getColumnIndex("t_gid");

                    do {

                        final long id = cursorTasks.getLong(idxId);
                        final String name = cursorTasks.getString(idxName);
                        final long day_goal = cursorTasks.getLong(idxDayGoal);
                        final long level_goal = cursorTasks.getLong(idxLevelGoal);
                        final long alarm_cycle = cursorTasks.getLong(idxAlarmCycle);
                        final int sort_order = cursorTasks.getInt(idxSortOrder);
                        final YesNoFlag favorite = YesNoFlag.fromValue(cursorTasks.getInt(idxFavorite));
                        final YesNoSwitch hide = YesNoSwitch.fromValue(cursorTasks.getInt(idxHide));
                        final int color = cursorTasks.getInt(idxColor);
                        final long gid = cursorTasks.getLong(idxGid);

                        final Task t = new Task(id, name, day_goal, level_goal, alarm_cycle, sort_order, favorite, hide, color, gid);
                        tasks.put(id, t);

                    } while (cursorTasks.moveToNext());

                }
                cursorTasks.close();
            }
        }

    }

    /**
     * An unknown id throws IllegalStateException rather than returning null. TaskManager catches
     * it and treats it as a missing task.
     */
    public Task getTask(long task_id) {

        final Task t = tasks.get(task_id);
        if (t == null)
            throw new IllegalStateException("NO TASK FOR Task ID: " + task_id);

        return t;

    }

    /**
     * Package-private so TaskManager can reload after writes. RecordManager is refreshed every
     * time too.
     */
    void refresh() {

        load();
        RecordManager.getInstance(context).refresh();

    }

    /**
     * Tasks whose group id is not in GroupCache are left out of the result. N is only a capacity
     * hint.
     */
    public ArrayList getAllTasks() {

        final ArrayList gs = GroupCache.getInstance(context).getAllOrdered();
        final int N = tasks.size();
        final ArrayList ts = new ArrayList(N);
        for (Object g : gs) {
            ts.addAll(getTasksInGroup(((Group)g).getId()));
        }

        return ts;

    }

    /**
     * Scans every cached task on each call and sorts by Task's natural order. The list is new, so
     * callers may reorder or trim it, as moveTask does, without changing the map, though its
     * elements are still the shared Task objects.
     */
    public ArrayList getTasksInGroup(long gid) {

        final ArrayList ts = new ArrayList();

        final int N = tasks.size();
        for (int i = 0; i < N; i++) {
            final long task_id = tasks.keyAt(i);
            final Task t = tasks.get(task_id);
            if (t.getGroupId() == gid)
                ts.add(t);
        }
        Collections.sort(ts);

        return ts;

    }

    public int count() {
        return tasks.size();
    }

}
