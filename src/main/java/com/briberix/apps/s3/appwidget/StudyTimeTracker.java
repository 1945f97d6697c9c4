/*
 * Sums how long recorded sessions overlap the current day for the app widget, split into study
 * time, other time and time per task. getInstance creates one shared instance using double-checked
 * locking on the volatile field, and the constructor runs a first refresh. Each getter calls
 * refresh again once more than 500 ms have passed since the last one, so reads within that window
 * share one content query. refresh rebuilds every total from scratch, resolving each record's
 * task, then group, then category through the caches to decide which total it adds to.
 */
package com.briberix.apps.s3.appwidget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.StatsCalculator;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.data.db.DbTables.ItemColumns;

import java.util.Calendar;

public final class StudyTimeTracker {

    private Context context;

    /**
     * Sum in milliseconds of the day-clipped record intervals whose category type is STUDY.
     */
    private long studyMillis;

    /**
     * The same sum for records whose category has any other type.
     */
    private long etcMillis;

    private TaskStore taskStore;

    private GroupCache groupCache;

    private CategoryCache categoryCache;

    // per-task time of the current day, keyed by task id
    private LongSparseArray timeCache;

    private static volatile StudyTimeTracker instance = null;

    /**
     * Wall-clock time of the last refresh, set before the query runs, so a query that is empty or
     * null still counts as fresh for 500 ms.
     */
    private long lastRefreshMillis;

    private StudyTimeTracker(Context context) {
        this.context = context;
        categoryCache = CategoryCache.getInstance(this.context);
        groupCache = GroupCache.getInstance(this.context);
        taskStore = TaskStore.getInstance(this.context);

        timeCache = new LongSparseArray();

        refresh();
    }

    public static StudyTimeTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (StudyTimeTracker.class) {
                if (instance == null) {
                    instance = new StudyTimeTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * True when the last refresh is more than 500 ms old; at exactly 500 ms the cache still counts
     * as fresh.
     */
    private boolean isCacheStale() {
        long now = System.currentTimeMillis();
        return (now - this.lastRefreshMillis > 500L);
    }

    public long getCachedTime(long taskId) {
        if (isCacheStale()) {
            refresh();
        }
        // A task with no record overlapping today reads as 0.
        return (Long) timeCache.get(taskId, 0L);
    }

    public boolean isEmpty() {
        if (isCacheStale()) {
            refresh();
        }
        // Also true after a refresh that found no rows, since refresh zeroes both totals first.
        return (studyMillis == 0L && etcMillis == 0L);
    }

    public long getStudyMillis() {
        if (isCacheStale()) {
            refresh();
        }
        return studyMillis;
    }

    public long getEtcMillis() {
        if (isCacheStale()) {
            refresh();
        }
        return etcMillis;
    }

    public void refresh() {
        // Totals and the per-task map are cleared first, so a refresh that returns early leaves
        // everything at zero instead of holding the previous values.
        studyMillis  = 0;
        etcMillis   = 0;
        timeCache.clear();

        long now = System.currentTimeMillis();
        lastRefreshMillis = now;

        AppPrefs prefs = AppPrefs.getInstance(context);
        // dayBegin is the start of the day that contains now, as StatsCalculator computes it from
        // the day-start preference.
        long dayBegin = StatsCalculator.startOfDay(now, prefs.getDayStart());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayBegin);
        // The end is one day later minus 1 ms, added through Calendar so that a daylight-saving
        // change moves it with the local clock; a day beginning at 06:00 ends at 05:59:59.999 the
        // next day.
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);
        long dayEnd = cal.getTimeInMillis();

        ContentResolver resolver = context.getContentResolver();

        String[] projection =
                {"_id", "i_begin", "i_end", "i_tid"};
        // records overlapping the day, including ones still running (end == 0)
        String selection =
                "(i_end >= ? AND i_begin < ?) OR (i_begin < ? AND i_end == 0)";
        // The third argument repeats dayEnd for the clause that matches running records.
        String[] arguments = { Long.toString(dayBegin), Long.toString(dayEnd), Long.toString(dayEnd) };

        Cursor cursor = resolver.query(
                ItemColumns.CONTENT_URI,
                projection,
                selection,
                arguments,
                null
        );

        if (cursor != null) {
            // With no overlapping records, the totals stay at the zeros set above.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            if (cursor.moveToFirst()) {
                final int I_BEGIN = cursor.getColumnIndex("i_begin");
                final int I_END = cursor.getColumnIndex("i_end");
                final int I_TID = cursor.getColumnIndex("i_tid");

                while (true) {
                    Category category = null;
                    long id = cursor.getLong(I_TID);

                    // A record whose task, group or category lookup throws any exception is
                    // skipped and adds to no total.
                    try {
                        Task task = taskStore.getTask(id);
                        Group group = groupCache.getGroup(task.getGroupId());
                        category = categoryCache.getCategory(group.getCategoryId());
                    } catch (Exception e) {
                        if (!cursor.moveToNext()) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    long b = cursor.getLong(I_BEGIN);
                    // The interval is clipped to the day: with the day starting at 06:00, a record
                    // from 05:00 to 07:00 counts from 06:00 and adds 1 hour.
                    if (b < dayBegin)
                        b = dayBegin;

                    long e = cursor.getLong(I_END);
                    // A running record, stored with end 0, counts up to now, and anything past
                    // dayEnd stops there.
                    if (e == 0L)
                        e = now;
                    if (e > dayEnd)
                        e = dayEnd;

                    long interval = e - b;
                    if (category.getType() == CategoryType.STUDY) {
                        studyMillis += interval;
                    } else {
                        etcMillis += interval;
                    }

                    // Several records of one task add up. LongSparseArray is used raw and holds
                    // boxed Long values, hence the casts.
                    timeCache.put(id, (Long) timeCache.get(id, 0L) + interval);

                    if (!cursor.moveToNext())
                        break;
                }
            }

            cursor.close();
        }
    }
}
