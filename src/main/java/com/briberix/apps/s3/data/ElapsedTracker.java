/*
 * Reports how long the current recording chain has run. refresh reads the newest row by i_begin,
 * stores whether it is PLAYING, and, unless it is STOPPED, adds up begin-to-end spans of every row
 * sharing its i_affinity, counting an open end (0) as now. getElapsed then adds live time since
 * refresh only while running. The constructor runs refresh, and RecordManager runs it again after
 * each data change. Between refreshes the totals are cached and do not follow the database.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.database.Cursor;

import com.briberix.apps.s3.data.db.DbTables.ItemColumns;

/**
 * 统计时间进程类
 *
 */
final class ElapsedTracker {

    /**
     * 实例
     */
    private static volatile ElapsedTracker instance = null;

    /**
     * 应用上下文
     */
    private final Context context;

    /**
     * 累计时间
     */
    private long accumulatedMillis;

    /**
     * 开始时间
     */
    private long startMillis;

    /**
     * 是否运行
     */
    private boolean running;


    /**
     * 私有构建方法
     *
     * @param context 上下文
     */
    private ElapsedTracker(Context context) {
        this.context = context;
        // Runs a refresh so the first getElapsed already reflects the database.
        refresh();
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static ElapsedTracker getInstance(Context context) {
        // Double-checked locking on a volatile field. The context from the first call is kept for
        // the life of the singleton, and later contexts are ignored.
        if (null == instance) {
            synchronized (ElapsedTracker.class) {
                if (null == instance) {
                    instance = new ElapsedTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * 从数据库加载最后事项
     *
     * @return 事项快照
     */
    private StateSnapshot loadLastItem() {
        Cursor cursor;
        int state;
        long affinity;
        StateSnapshot item;

        item = null;

        // The sort clause orders by i_begin descending with LIMIT 1, so the row picked is the one
        // begun most recently.
        cursor = context.getContentResolver().query(ItemColumns.CONTENT_URI,
                new String[]{"i_state", "i_affinity"}, null, null,
                "i_begin DESC LIMIT 1"
        );

        // A null or empty cursor throws. refresh catches this and falls back to not running with a
        // total of 0.
        if (null == cursor) {
            throw new IllegalStateException("NO LAST ITEM FOUND!");
        }


        if (0 == cursor.getCount()) {
            cursor.close();
            throw new IllegalStateException("NO LAST ITEM FOUND!");
        }

        if (cursor.moveToFirst()) {
            state = cursor.getInt(cursor.getColumnIndex("i_state"));
            affinity = cursor.getLong(cursor.getColumnIndex("i_affinity"));

            item = new StateSnapshot(this, PlayState.fromValue(state), affinity);
        }

        cursor.close();

        if (null == item) {
            throw new IllegalStateException("NO LAST ITEM FOUND!");
        }
        return item;
    }

    public void refresh() {
        long currentTime;
        StateSnapshot item;
        Cursor cursor;

        // Reset first so each path that returns early, including a failed load, leaves a total of
        // 0.
        accumulatedMillis = 0;

        try {
            item = loadLastItem();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            running = false;
            return;
        }

        // A PAUSED row leaves running false but is still summed below, so getElapsed returns a
        // frozen total until resume adds a new open row.
        running = item.state == PlayState.PLAYING;


        // After a stop nothing is summed, so getElapsed returns 0.
        if (item.state != PlayState.STOPPED) {
            currentTime = System.currentTimeMillis();
            // startMillis and the open row's end share one timestamp, so the open span counted
            // here plus now minus startMillis in getElapsed keeps growing. Example: an open row
            // begun at 10:00 and refreshed at 10:05 gives 5 min; at 10:07 getElapsed returns 2 + 5
            // = 7 min.
            startMillis = currentTime;


            // Segments created by pause and resume share the first row's id as affinity, so this
            // collects the whole chain.
            cursor = context.getContentResolver().query(ItemColumns.CONTENT_URI,
                    new String[]{"i_begin", "i_end"},
                    "i_affinity == ?", new String[]{Long.toString(item.affinity)}, null
            );

            if (null != cursor) {
                // An empty cursor is closed and nulled so the summing block below is skipped.
                if (0 == cursor.getCount()) {
                    cursor.close();
                    cursor = null;
                }
            }


            if (null != cursor) {
                long bTime, tempEnd;
                if (cursor.moveToFirst()) {
                    int beginIndex, endIndex;
                    beginIndex = cursor.getColumnIndex("i_begin");
                    endIndex = cursor.getColumnIndex("i_end");
                    do {
                        bTime = cursor.getLong(beginIndex);
                        tempEnd = cursor.getLong(endIndex);
                        // An end of 0 marks the open segment, which counts up to the refresh time.
                        if (tempEnd == 0) {
                            tempEnd = currentTime;
                        }

                        accumulatedMillis += (tempEnd - bTime);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }
    }

    /**
     * 获取计时
     *
     * @return 计时
     */
    public long getElapsed() {
        // While running, time since the last refresh is added to the stored total; otherwise the
        // stored total is returned as is.
        return running ? System.currentTimeMillis() - startMillis + accumulatedMillis : accumulatedMillis;
    }
}
