/*
 * Keeps task rows in the database and the TaskStore cache in step: each write goes through the
 * content resolver's task URI, and a successful one is followed by a store refresh, which also
 * refreshes RecordManager. Most writes then send a broadcast that only receivers holding the given
 * permission get. Within a group, sort orders are kept as 0..N-1. They are renumbered after a
 * delete, after a move, and when a task is saved with Integer.MAX_VALUE as its order. A single
 * lazily built instance holds the context and the store.
 */
package com.briberix.apps.s3.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briberix.apps.s3.data.db.columns.TaskColumns;

import java.io.IOException;
import java.util.ArrayList;

public final class TaskManager {

    /**
     * volatile is what makes the double-checked locking in getInstance sound, so other threads
     * never see a half-built instance.
     */
    private static volatile TaskManager INSTANCE = null;

    private final Context context;
    private final TaskStore store;

    /**
     * The context comes from whichever caller first reaches getInstance, and the store is fetched
     * once and reused.
     */
    private TaskManager(Context context) {
        this.context = context;
        this.store = TaskStore.getInstance(context);
    }

    /**
     * Writes every column except t_sort_order and returns the id parsed from the URI the resolver
     * hands back. A null URI, which Provider.insert returns on any failure, becomes an
     * IOException.
     */
    private long insertRow(
            String name,
            long dayGoal,
            long levelGoal,
            long alarmCycle,
            YesNoFlag favorite,
            YesNoSwitch hide,
            int color,
            long groupId) throws IOException {
        final ContentValues cv = new ContentValues();
        cv.put("t_name", name);
        cv.put("t_day_goal", dayGoal);
        cv.put("t_level_goal", levelGoal);
        cv.put("t_alarm_cycle", alarmCycle);
        cv.put("t_favorite", favorite.getValue());
        cv.put("t_hide", hide.getValue());
        cv.put("t_color", color);
        cv.put("t_gid", groupId);

        final Uri uri = context.getContentResolver().insert(TaskColumns.CONTENT_URI, cv);
        if (uri == null)
            throw new IOException("CANNOT ADD NEW TASK INTO DB!");

        return ContentUris.parseId(uri);

    }

    /**
     * The context argument is only used on the first call. Later calls get the existing instance
     * whatever context they pass.
     */
    public static TaskManager getInstance(Context context) {

        if (INSTANCE == null) {

            synchronized (TaskManager.class) {

                if (INSTANCE == null)
                    INSTANCE = new TaskManager(context);

            }

        }

        return INSTANCE;

    }

    /**
     * Walks groups in GroupCache order, so tasks whose group id is not in GroupCache are left as
     * they are.
     */
    private void renumberAll() {

        final ArrayList gs = GroupCache.getInstance(context).getAllOrdered();
        for (Object g : gs) {
            renumberGroup(((Group)g).getId());
        }

    }

    /**
     * Updates the row matching the task's _id with all fields, sort order included. The result is
     * the resolver's row count, which is 0 when no row has that id.
     */
    private int updateRow(Task task) {

        final ContentValues cv = new ContentValues();
        cv.put("t_name", task.getName());
        cv.put("t_day_goal", task.getDayGoal());
        cv.put("t_level_goal", task.getLevelGoal());
        cv.put("t_alarm_cycle", task.getAlarmCycle());
        cv.put("t_sort_order", task.getSortOrder());
        cv.put("t_favorite", task.getFavorite().getValue());
        cv.put("t_hide", task.getHidden().getValue());
        cv.put("t_color", task.getColor());
        cv.put("t_gid", task.getGroupId());

        return context.getContentResolver().update(TaskColumns.CONTENT_URI, cv, "_id == ?", new String[] { Long.toString(task.getId()) });

    }

    private void reloadStore() {
        store.refresh();
    }

    /**
     * The store is refreshed before the broadcast so receivers that read the store see the new
     * rows.
     */
    private void notifyDataChanged() {

        store.refresh();
        context.sendBroadcast(new Intent("briberix.action.DATA_CHANGED"), "briberix.app.s3.permission.ACCESS");

    }

    /**
     * Writes only t_sort_order and neither refreshes nor broadcasts. The caller has already
     * changed the cached Task, so the store still matches the row.
     */
    private void updateSortOrder(Task t) {

        final ContentValues cv = new ContentValues();
        cv.put("t_sort_order", t.getSortOrder());
        context.getContentResolver().update(TaskColumns.CONTENT_URI, cv, "_id == ?", new String[] { Long.toString(t.getId()) });

    }

    private int countInGroup(long gid) {
        return store.getTasksInGroup(gid).size();
    }

    /**
     * Closes gaps in the group's order while keeping its sequence. Orders 0,2,5 become 0,1,2, and
     * only the two tasks whose value changed are written. getTasksInGroup returns the cached Task
     * objects, so setSortOrder also updates the store.
     */
    private void renumberGroup(long gid) {

        final ArrayList ts = store.getTasksInGroup(gid);

        final int N = ts.size();
        for (int i = 0; i < N; i++) {
            final Task t = (Task)ts.get(i);
            if (i != t.getSortOrder()) {
                t.setSortOrder(i);
                updateSortOrder(t);
            }
        }

    }

    private int deleteRow(long id) {
        return context.getContentResolver().delete(TaskColumns.CONTENT_URI, "_id == ?", new String[] { Long.toString(id) });
    }

    /**
     * Refresh, renumbering and broadcast happen only when at least one row was updated. When no
     * row matches, 0 is returned and nothing else runs.
     */
    public int saveTask(Task task) {
        final int affected_rows = updateRow(task);
        if (affected_rows > 0) {
            // Integer.MAX_VALUE marks a task without a position yet; renumber every group
            if (task.getSortOrder() == Integer.MAX_VALUE)
                renumberAll();
            notifyDataChanged();
        }

        return affected_rows;

    }

    /**
     * Inserts a row with zero goals, zero alarm cycle and both flags NO, then builds the matching
     * Task. A failed insert throws before any Task is built or any broadcast is sent.
     */
    public Task addTask(
            String name,
            int color,
            long groupId) throws IOException {

        final long id = insertRow(
                name,
                0L,
                0L,
                0L,
                YesNoFlag.NO,
                YesNoSwitch.NO,
                color,
                groupId);

        // countInGroup runs before notifyDataChanged, while the store does not yet hold the new
        // task. With 3 tasks already in the group, the returned Task gets order 3, the end of the
        // list. insertRow itself sets no t_sort_order on the row.
        final Task task = new Task(
                id,
                name,
                0L,
                0L,
                0L,
                countInGroup(groupId),
                YesNoFlag.NO,
                YesNoSwitch.NO,
                color,
                groupId);

        notifyDataChanged();
        return task;

    }

    public void resetDayGoal(long id) {
        setDayGoal(id, 0L);
    }

    /**
     * An unknown id is logged and ignored. Otherwise the cached task is changed and written
     * through saveTask, which refreshes and broadcasts.
     */
    public void setDayGoal(long id, long dayGoal) {

        final Task task;
        try {
            task = store.getTask(id);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        task.setDayGoal(dayGoal);
        saveTask(task);

    }

    /**
     * Returns false, changing nothing, for negative or equal positions, for an unknown id, when
     * from is not the task's current order, for a group of one, or when to is past the end.
     */
    public boolean moveTask(long id, int from, int to) {

        if (from < 0 || to < 0 || from == to)
            return false;

        final Task task_focused;
        try {
            task_focused = store.getTask(id);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        if (task_focused.getSortOrder() != from)
            return false;

        final ArrayList ts = store.getTasksInGroup(task_focused.getGroupId());
        if (ts.size() <= 1 || to >= ts.size())
            return false;

        // Removes the task from the sorted list and puts it back at index to. For orders
        // A0,B1,C2,D3, moving A from 0 to 2 gives B,C,A,D, so B, C and A get 0, 1 and 2 while D
        // keeps 3.
        ts.remove(task_focused);
        ts.add(to, task_focused);

        final int N = ts.size();
        for (int i = 0; i < N; i++) {
            final Task o = (Task)ts.get(i);
            if (i != o.getSortOrder()) {
                o.setSortOrder(i);
                // Only tasks whose order changed are saved. Each saveTask does its own update,
                // store refresh and broadcast, so moving one task can cause several of each.
                saveTask(o);
            }
        }

        return true;

    }

    public void resetLevelGoal(long id) {
        setLevelGoal(id, 0L);
    }

    public void setLevelGoal(long id, long levelGoal) {

        final Task task;
        try {
            task = store.getTask(id);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        task.setLevelGoal(levelGoal);
        saveTask(task);

    }

    public void resetAlarmCycle(long id) {
        setAlarmCycle(id, 0L);
    }

    public void setAlarmCycle(long id, long cycle) {

        final Task task;
        try {
            task = store.getTask(id);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        task.setAlarmCycle(cycle);
        saveTask(task);

    }

    /**
     * The task is fetched first so its group id is still known after the row is gone. An unknown
     * id is logged and 0 is returned without deleting.
     */
    public int deleteTask(long id) {

        final Task task;
        try {
            task = store.getTask(id);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }

        final int affected = deleteRow(id);
        if (affected > 0) {
            RecordManager.getInstance(context).refresh();
            // The store must be reloaded before renumbering so the deleted task is no longer in
            // the group list. Otherwise its old slot would not be closed.
            reloadStore();
            renumberGroup(task.getGroupId());
        }

        return affected;

    }

}
