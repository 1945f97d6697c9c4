/*
 * Holds cached views of the items table: the earliest and latest rows by i_begin as Session
 * objects, plus the ElapsedTracker and IntervalCache singletons. refresh reloads all three and
 * broadcasts a data-changed intent under a permission. refreshFor reloads only one task's cache
 * and sends no broadcast. Getters return cached values, so writers such as RecordWriter must call
 * one of these after each change. getRate and getAmount delegate directly to IntervalCache.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.briberix.apps.s3.data.db.DbTables.ItemColumns;

/**
 * 记录统计管理器，负责统计记录
 *
 */
public final class RecordManager {
    /**
     * 实例
     */
    private static volatile RecordManager instance = null;

    /**
     * 应用上下文
     */
    private final Context context;

    /**
     * 最早记录
     */
    private Session earliestRecord;

    /**
     * 最后记录
     */
    private Session lastRecord;

    /**
     * 计时器
     */
    private final ElapsedTracker timer;

    /**
     * 区间缓存
     */
    private final IntervalCache intervalCache;

    /**
     * 私有构建方法
     *
     * @param context 上下文
     */
    private RecordManager(Context context) {
        this.context = context;

        // Both dependencies must be assigned before the refresh below, because refresh calls into
        // them.
        timer = ElapsedTracker.getInstance(context);

        intervalCache = IntervalCache.getInstance(context);

        refresh();
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static RecordManager getInstance(Context context) {
        // Double-checked locking on a volatile field; the first caller's context is kept.
        if (null == instance) {
            synchronized (RecordManager.class) {
                if (null == instance) {
                    instance = new RecordManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载最早记录和最后记录
     */
    private void loadRecords() {
        // Reads the whole table in ascending i_begin order; only the first and last rows are used.
        Cursor cursor = context.getContentResolver().query(
                ItemColumns.CONTENT_URI, null, null, null, "i_begin"
        );

        // A null or empty result leaves both records null. Callers of getEarliest and getLast must
        // handle null.
        if (null == cursor) {
            earliestRecord = null;
            lastRecord = null;
        } else {
            if (0 == cursor.getCount()) {
                earliestRecord = null;
                lastRecord = null;
                cursor.close();
            } else {
                long itemId, itemTaskId, itemAffinity;
                long itemBegin, itemEnd;
                int itemState;

                String itemMemo;

                // The first row is the earliest record. With a single row, the earliest and last
                // records are two separate Session objects built from the same row.
                if (cursor.moveToFirst()) {
                    itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    itemBegin = cursor.getLong(cursor.getColumnIndex("i_begin"));
                    itemEnd = cursor.getLong(cursor.getColumnIndex("i_end"));
                    itemMemo = cursor.getString(cursor.getColumnIndex("i_memo"));
                    itemState = cursor.getInt(cursor.getColumnIndex("i_state"));
                    itemAffinity = cursor.getLong(cursor.getColumnIndex("i_affinity"));
                    itemTaskId = cursor.getLong(cursor.getColumnIndex("i_tid"));
                    earliestRecord = new Session(
                            itemId, itemBegin, itemEnd, itemMemo, PlayState.fromValue(itemState), itemAffinity, itemTaskId
                    );
                } else {
                    earliestRecord = null;
                }

                // The last row, with the greatest i_begin, is the live record whose state drives
                // getState and RecordWriter's pause, stop and resume.
                if (cursor.moveToLast()) {
                    itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    itemBegin = cursor.getLong(cursor.getColumnIndex("i_begin"));
                    itemEnd = cursor.getLong(cursor.getColumnIndex("i_end"));
                    itemMemo = cursor.getString(cursor.getColumnIndex("i_memo"));
                    itemState = cursor.getInt(cursor.getColumnIndex("i_state"));
                    itemAffinity = cursor.getLong(cursor.getColumnIndex("i_affinity"));
                    itemTaskId = cursor.getLong(cursor.getColumnIndex("i_tid"));

                    lastRecord = new Session(
                            itemId, itemBegin, itemEnd, itemMemo, PlayState.fromValue(itemState), itemAffinity, itemTaskId
                    );
                } else {
                    lastRecord = null;
                }

                cursor.close();
            }
        }
    }

    /**
     * 获取日强度
     *
     * @param tid        任务ID
     * @param windowSize 时间窗口
     * @return 日强度
     */
    public double getRate(long tid, long windowSize) {
        return intervalCache.computeDecayScore(tid, windowSize);
    }

    /**
     * 获取目标任务在指定时间范围内的统计量
     *
     * @param session 目标记录
     * @param begin   起始时间
     * @param end     结束时间
     * @return 统计量
     */
    public long getAmount(Session session, long begin, long end) {
        return intervalCache.computeDuration(session, begin, end);
    }

    /**
     * 更新缓存并通知数据变化
     */
    public void refresh() {
        // The order is cached rows, then the timer, then the interval cache, and the broadcast
        // comes only after all three, so receivers read fresh values.
        loadRecords();
        timer.refresh();
        intervalCache.loadAll();

        context.sendBroadcast(new Intent("briberix.action.DATA_CHANGED"), "briberix.app.s3.permission.ACCESS");
    }

    /**
     * 指定更新统计方法
     *
     * @param tid 任务ID
     */
    public void refreshFor(long tid) {
        // There is no broadcast here; RecordWriter.notifyTaskChanged sends one itself after
        // calling this.
        loadRecords();
        timer.refresh();
        intervalCache.loadForTid(tid);
    }

    /**
     * 获取最早记录
     *
     * @return 记录
     */
    public Session getEarliest() {
        return earliestRecord;
    }

    /**
     * 获取最后记录
     *
     * @return 记录
     */
    public Session getLast() {
        // Returns the cached instance itself. RecordWriter mutates it before saving, and the next
        // refresh replaces it.
        return lastRecord;
    }

    /**
     * 获取运行进程
     *
     * @return 运行进程
     */
    public PlayState getState() {
        // An empty table, where lastRecord is null, reports STOPPED.
        return lastRecord == null ? PlayState.STOPPED : lastRecord.getState();
    }

    /**
     * 获取耗时
     *
     * @return 耗时
     */
    public long getElapsed() {
        return timer.getElapsed();
    }

}
