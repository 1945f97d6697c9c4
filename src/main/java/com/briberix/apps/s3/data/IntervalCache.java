/*
 * Keeps item rows (id, i_begin, i_end, i_tid) in memory as lists grouped by tid, each list in
 * ascending i_begin order. From these it derives a decay score over a recent time window and the
 * time a task spent inside a range. An interval whose end is 0 counts as ending at the current
 * time. loadAll rebuilds every list from the provider, and loadForTid refreshes a single tid in
 * place; a null cursor or no rows leaves the affected lists empty.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.text.format.DateUtils;

import com.briberix.apps.s3.data.db.DbTables;

import java.util.ArrayList;

final class IntervalCache {

    private final Context context;
    private final LongSparseArray intervalsByTid;

    private static volatile IntervalCache instance = null;


    public static IntervalCache getInstance(Context context) {
        if (instance == null) {
            synchronized (IntervalCache.class) {
                if (instance == null) {
                    instance = new IntervalCache(context);
                }
            }
        }

        return instance;
    }


    private IntervalCache(Context context) {
        this.context = context;
        this.intervalsByTid = new LongSparseArray();
        this.loadAll();
    }


    /**
     * Empties each list before dropping the map, so a list reference held elsewhere also ends up
     * empty.
     */
    private void clearAll() {
        int numSlotsUsed = this.intervalsByTid.size();

        for (int i = 0; i < numSlotsUsed; ++i) {
            long tid = this.intervalsByTid.keyAt(i);
            ArrayList<Interval> intervals =
                (ArrayList<Interval>) this.intervalsByTid.get(tid);

            if (intervals != null)
                intervals.clear();
        }

        this.intervalsByTid.clear();
    }


    /**
     * Empties the list but leaves it in the map, so loadForTid refills the same object.
     */
    private void clearTid(long tid) {
        ArrayList<Interval> intervals =
            (ArrayList<Interval>) this.intervalsByTid.get(tid);

        if (intervals != null)
            intervals.clear();
    }


    /**
     * For each interval whose effective end is at or after now minus windowSize, adds 0.01 ×
     * days². days is diffToLimit, from that instant to the interval's middle, in whole days
     * truncated toward zero. For example, 3.5 days gives 3 and adds 0.09. A tid with no list
     * scores 0.0.
     */
    public double computeDecayScore(long tid, long windowSize) {
        ArrayList<Interval> intervals =
            (ArrayList<Interval>) this.intervalsByTid.get(tid);

        if (intervals == null)
            return 0.0;

        // This is the start of the window. A windowSize of 0 makes it the current time, so only
        // running intervals or those ending at or after now count.
        long limitMillis = System.currentTimeMillis() - windowSize;

        double decayFactor = 0.01;
        double decayScore = 0.0;
        long begin, end;
        long diffToLimit;
        double days;

        for (Interval interval: intervals) {
            // an interval without an end is still running
            if (interval.end == 0L) {
                begin = interval.begin;
                end = System.currentTimeMillis();
            } else {
                begin = interval.begin;
                end = interval.end;
            }

            if (end < limitMillis)
                continue;

            // Measures from the limit to the interval's midpoint. An interval that began before
            // the limit can give a negative value: beginning 4 days before the limit and ending 1
            // day after puts the midpoint 1.5 days before it, days becomes -1, and squaring still
            // adds 0.01.
            diffToLimit = (begin + (end - begin) / 2L) - limitMillis;

            // whole days only
            days = diffToLimit / DateUtils.DAY_IN_MILLIS;
            decayScore += days * (decayFactor * days);
        }

        return decayScore;
    }


    /**
     * Sums each interval's span clipped to [begin, end], walking in i_begin order. Intervals
     * ending before begin or beginning after end are skipped. For example, interval 100..300 with
     * begin 200 and end 250 adds 50. A task with no intervals gives 0.
     */
    public long computeDuration(Session session, long begin, long end) {
        ArrayList<Interval> intervals =
                (ArrayList<Interval>) this.intervalsByTid.get(session.getTaskId());

        if (intervals == null)
            return 0L;

        long duration = 0L;
        long rectifiedBegin;
        long rectifiedEnd;
        long intervalEnd;

        for (Interval interval: intervals) {
            if (interval.end == 0L) {
                intervalEnd = System.currentTimeMillis();
            } else {
                intervalEnd = interval.end;
            }

            // Only intervals overlapping [begin, end] are counted; one that only touches an edge
            // adds 0.
            if (intervalEnd < begin || interval.begin > end)
                continue;

            rectifiedBegin = (begin > interval.begin) ? begin : interval.begin;
            rectifiedEnd = (end < intervalEnd) ? end : intervalEnd;
            duration += rectifiedEnd - rectifiedBegin;

            // Summing stops after the interval with the session's id, so later intervals of the
            // task are excluded. With intervals 0..100 and 200..300, range 50..250, and the
            // session being the first interval, the result is 50 instead of 100. If no id matches,
            // every overlapping interval is summed.
            if (interval.id == session.getId())
                break;
        }

        return duration;
    }


    public void loadAll() {
        this.clearAll();
        // Sorting by i_begin in the query keeps each tid's list in start order, which
        // computeDuration relies on when it stops at the session's interval.
        Cursor cursor = this.context.getContentResolver().query(
            DbTables.ItemColumns.CONTENT_URI,
            new String[]{
                "_id",
                "i_begin",
                "i_end",
                "i_tid",
            },
            null,
            null,
            "i_begin"
        );

        if (cursor == null)
            return;

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int idColumn = cursor.getColumnIndex("_id");
        int beginColumn = cursor.getColumnIndex("i_begin");
        int endColumn = cursor.getColumnIndex("i_end");
        int tidColumn = cursor.getColumnIndex("i_tid");

        do {
            long id = cursor.getLong(idColumn);
            long begin = cursor.getLong(beginColumn);
            long end = cursor.getLong(endColumn);
            long tid = cursor.getLong(tidColumn);

            ArrayList<Interval> intervals =
                (ArrayList<Interval>) this.intervalsByTid.get(tid);

            if (intervals == null) {
                intervals = new ArrayList<Interval>();
                this.intervalsByTid.put(tid, intervals);
            }

            Interval interval = new Interval(this, id, begin, end);
            intervals.add(interval);
        } while (cursor.moveToNext());

        cursor.close();
    }


    /**
     * Unlike loadAll, this queries only this tid's rows, with all columns. If the tid already had
     * a list, rows are appended to that cleared list; otherwise a list is created on the first
     * row. When there are no rows, an existing list stays empty and no list is added.
     */
    public void loadForTid(long tid) {
        this.clearTid(tid);
        Cursor cursor = this.context.getContentResolver().query(
            DbTables.ItemColumns.CONTENT_URI,
            null,
            "i_tid == ?",
            new String[]{ String.valueOf(tid) },
            "i_begin"
        );

        if (cursor == null)
            return;

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int idColumn = cursor.getColumnIndex("_id");
        int beginColumn = cursor.getColumnIndex("i_begin");
        int endColumn = cursor.getColumnIndex("i_end");
        int tidColumn = cursor.getColumnIndex("i_tid");

        ArrayList<Interval> intervals =
            (ArrayList<Interval>) this.intervalsByTid.get(tid);

        do {
            long id = cursor.getLong(idColumn);
            long begin = cursor.getLong(beginColumn);
            long end = cursor.getLong(endColumn);
            tid = cursor.getLong(tidColumn);

            if (intervals == null) {
                intervals = new ArrayList<Interval>();
                this.intervalsByTid.put(tid, intervals);
            }

            Interval interval = new Interval(this, id, begin, end);
            intervals.add(interval);
        } while (cursor.moveToNext());

        cursor.close();
    }
}
