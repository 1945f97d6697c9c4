/*
 * Performs every write to the items table through the content resolver and keeps RecordManager's
 * caches in step. Rows of one recording chain share i_affinity, which is the _id of the chain's
 * first row: start sets it, resume copies it into each new segment, and ElapsedTracker sums over
 * it. Live operations such as pause, stop and resume act on RecordManager's cached last row,
 * mutate it and save it. save writes without refreshing, so every public operation ends with
 * notifyChanged (full refresh plus broadcast) or notifyTaskChanged (one task's refresh plus
 * broadcast).
 */
package com.briberix.apps.s3.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briberix.apps.s3.data.db.DbTables.ItemColumns;

import java.io.IOException;

/**
 * 任务事务处理类，负责更新和维护
 *
 */
public final class RecordWriter {

    /**
     * 实例
     */
    private static volatile RecordWriter instance = null;

    /**
     * 应用上下文
     */
    private final Context context;

    /**
     * 单例
     */
    private final RecordManager recordManager;

    /**
     * 私有构建方法
     *
     * @param context 上下文
     */
    private RecordWriter(Context context) {
        this.context = context;

        // Creates the RecordManager singleton, including its initial load, if it does not exist
        // yet.
        recordManager = RecordManager.getInstance(context);
    }

    /**
     * 插入记录
     *
     * @param iBegin    开始时间
     * @param iEnd      结束时间
     * @param iMemo     事项名称
     * @param iState    任务进程
     * @param iAffinity 相关ID
     * @param iTid      事项ID
     * @return 记录ID
     * @throws IOException 抛出异常
     */
    private long insertRecord(long iBegin, long iEnd, String iMemo, PlayState iState, long iAffinity, long iTid)
            throws IOException {
        ContentValues values;
        Uri uri;

        values = new ContentValues();

        values.put("i_begin", iBegin);
        values.put("i_end", iEnd);
        // The memo is put only when it is non-empty; otherwise the column is left out of the
        // insert.
        if (!TextUtils.isEmpty(iMemo)) {
            values.put("i_memo", iMemo);
        }
        values.put("i_state", iState.getValue());
        values.put("i_affinity", iAffinity);
        values.put("i_tid", iTid);

        uri = context.getContentResolver().insert(ItemColumns.CONTENT_URI, values);
        // A null URI means the provider rejected the insert; otherwise the new row id is parsed
        // from the returned URI.
        if (null == uri) {
            throw new IOException("CANNOT ADD NEW ITEM INTO DB!");
        }

        return ContentUris.parseId(uri);
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static RecordWriter getInstance(Context context) {
        // Double-checked locking on a volatile field; the first caller's context is kept.
        if (null == instance) {
            synchronized (RecordWriter.class) {
                if (null == instance) {
                    instance = new RecordWriter(context);
                }
            }
        }

        return instance;
    }

    /**
     * 更新记录
     *
     * @param item 记录
     * @return 更新项
     */
    private int updateRecord(Session item) {
        ContentValues values;

        values = new ContentValues();

        // Writes every column, including a null note, for the row whose _id matches. It returns
        // the number of rows changed, which is 0 when the id no longer exists.
        values.put("i_begin", item.getBegin());
        values.put("i_end", item.getEnd());
        values.put("i_memo", item.getNote());
        values.put("i_state", item.getState().getValue());
        values.put("i_affinity", item.getAffinity());
        values.put("i_tid", item.getTaskId());

        return context.getContentResolver().update(
                ItemColumns.CONTENT_URI, values, "_id == ?", new String[]{Long.toString(item.getId())});
    }

    /**
     * 更新统计事项的ID
     *
     * @param item 目标统计事项
     * @param tid  新ID
     */
    private void updateTaskId(Session item, long tid) {
        ContentValues values;

        values = new ContentValues();
        // Matches on affinity, so every segment of the item's chain moves to the new task, not
        // only this row.
        values.put("i_tid", tid);

        context.getContentResolver().update(
                ItemColumns.CONTENT_URI, values,
                "i_affinity == ?", new String[]{Long.toString(item.getAffinity())}
        );
    }

    /**
     * 删除某一段时间内的统计项
     *
     * @param beginTime 起始时间
     * @param endTime   结束时间
     * @return 删除数量
     */
    private int deleteBetween(long beginTime, long endTime) {
        // Deletes only rows lying inside the range at both ends. An open row (i_end 0) passes the
        // end test for any non-negative endTime.
        return context.getContentResolver().delete(ItemColumns.CONTENT_URI,
                "i_begin >= ? AND i_end <= ?",
                new String[]{Long.toString(beginTime), Long.toString(endTime)}
        );
    }

    /**
     * 更新事务相关任务ID
     *
     * @param item 相关任务
     */
    private void updateAffinity(Session item) {
        ContentValues values;

        values = new ContentValues();
        // Splits a chain at the item: rows of its old chain that begin at or after it take the
        // item's own id as affinity. Example: chain 5 has rows 5 (begin 100), 8 (200) and 9 (300);
        // calling this with row 8 gives rows 8 and 9 affinity 8, while row 5 keeps 5.
        values.put("i_affinity", item.getId());

        context.getContentResolver().update(ItemColumns.CONTENT_URI, values,
                "i_affinity == ? AND i_begin >= ?",
                new String[]{Long.toString(item.getAffinity()), Long.toString(item.getBegin())}
        );
    }

    /**
     * 结束当前统计项
     */
    private void stopCurrent() {
        // Works like stop but sends no notification, because startRecording calls start right
        // after and start refreshes everything.
        Session lastItem;

        lastItem = recordManager.getLast();

        if (lastItem != null &&
                lastItem.getState() != PlayState.STOPPED) {
            // A PAUSED row already got its end at pause time, so only a PLAYING row is stamped
            // with now.
            if (lastItem.getState() == PlayState.PLAYING) {
                lastItem.setEnd(System.currentTimeMillis());
            }
            lastItem.setState(PlayState.STOPPED);
            this.save(lastItem);
        }
    }

    /**
     * 判断当前是否正在记录某项任务
     *
     * @param tid ID
     * @return True:正在统计,False:未统计
     */
    private boolean isRecording(long tid) {
        // True only when the latest row is PLAYING for this task. A paused row for the same task
        // gives false, so startRecording begins a new chain.
        boolean is = false;
        Session lastItem;

        lastItem = recordManager.getLast();

        if (lastItem != null &&
                lastItem.getState() == PlayState.PLAYING && lastItem.getTaskId() == tid) {
            is = true;
        }

        return is;
    }

    /**
     * 删除所有统计项
     *
     * @return 删除项数量
     */
    private int deleteAll() {
        // A null selection deletes every row.
        return context.getContentResolver().delete(ItemColumns.CONTENT_URI, null, null);
    }

    /**
     * 删除某一统计项
     *
     * @param id 统计项ID
     * @return 删除项数量
     */
    private int deleteById(long id) {
        return context.getContentResolver().delete(
                ItemColumns.CONTENT_URI, "_id == ?", new String[]{Long.toString(id)});
    }

    /**
     * 通知数据库发生变化
     */
    private void notifyChanged() {
        recordManager.refresh();
        context.sendBroadcast(new Intent("briberix.action.DATA_CHANGED"), "briberix.app.s3.permission.ACCESS");
    }

    /**
     * 通知特定ID数量发生变化
     *
     * @param tid 特定ID
     */
    private void notifyTaskChanged(long tid) {
        // refreshFor sends no broadcast, so this broadcast is the only one on this path.
        recordManager.refreshFor(tid);
        context.sendBroadcast(new Intent("briberix.action.DATA_CHANGED"), "briberix.app.s3.permission.ACCESS");
    }

    /**
     * 清除所有统计项
     *
     * @return 删除项数量
     */
    public int clearAll() {
        int deleteCount;

        deleteCount = deleteAll();

        // With nothing deleted, the caches and receivers are left untouched.
        if (deleteCount > 0) {
            notifyChanged();
        }

        return deleteCount;
    }

    /**
     * 通过ID更新统计项
     *
     * @param item 统计项
     * @return 更新项数量
     */
    public int update(Session item) {
        int updateCount;

        // Refreshes and broadcasts only when a row was actually changed.
        updateCount = updateRecord(item);
        if (updateCount > 0) {
            notifyChanged();
        }

        return updateCount;
    }

    /**
     * 通过ID获取统计项
     *
     * @param id ID
     * @return 统计项
     * @throws IllegalStateException 未找到统计项时抛出
     */
    public Session getById(long id) {
        // Throws IllegalStateException when the cursor is null or empty or cannot move to its
        // first row. assignTask, setMemo and deleteRecord catch it and return quietly.
        Cursor cursor;
        Session item;
        long itemId, itemTaskId, itemAffinity;
        long itemBegin, itemEnd;
        int itemState;
        String itemMemo;

        cursor = context.getContentResolver().query(
                ItemColumns.CONTENT_URI, null,
                "_id == ?", new String[]{Long.toString(id)}, null
        );
        if (null == cursor) {
            throw new IllegalStateException("NO ITEM FOUND FOR item ID: " + id);
        } else {
            if (0 == cursor.getCount()) {
                cursor.close();
                throw new IllegalStateException("NO ITEM FOUND FOR item ID: " + id);
            } else {
                item = null;
                if (cursor.moveToFirst()) {
                    itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    itemBegin = cursor.getLong(cursor.getColumnIndex("i_begin"));
                    itemEnd = cursor.getLong(cursor.getColumnIndex("i_end"));
                    itemMemo = cursor.getString(cursor.getColumnIndex("i_memo"));
                    itemState = cursor.getInt(cursor.getColumnIndex("i_state"));
                    itemAffinity = cursor.getLong(cursor.getColumnIndex("i_affinity"));
                    itemTaskId = cursor.getLong(cursor.getColumnIndex("i_tid"));
                    item = new Session(
                            itemId, itemBegin, itemEnd, itemMemo, PlayState.fromValue(itemState),
                            itemAffinity, itemTaskId
                    );
                }
                cursor.close();

                if(null==item){
                    throw new IllegalStateException("NO ITEM FOUND FOR item ID: " + id);
                }
            }
        }
        return item;
    }

    /**
     * 开始统计项目
     *
     * @param tid       任务ID
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @throws IOException 抛出异常
     */
    public Session start(long tid, long beginTime, long endTime) throws IOException {
        long id;
        Session item;
        PlayState iState;

        // An endTime of 0 opens a live PLAYING row; any other value stores a finished STOPPED
        // record.
        if (0 == endTime) {
            iState = PlayState.PLAYING;
        } else {
            iState = PlayState.STOPPED;
        }

        // The affinity must equal the new row's id, which is unknown until insert returns. So the
        // row is inserted with 0 and then saved again with its own id. Example: insert returns 42,
        // giving Session(42, begin, end, null, state, 42, tid).
        id = this.insertRecord(beginTime, endTime, null, iState, 0, tid);

        item = new Session(id, beginTime, endTime, null, iState, id, tid);

        this.save(item);

        // A full refresh follows, so getLast returns this row if it has the latest begin.
        this.notifyChanged();

        return item;
    }

    /**
     * 将统计项关联指定任务节点
     *
     * @param itemID 统计项ID
     * @param tid    任务ID
     */
    public void assignTask(long itemID, long tid) {
        Session item;

        try {
            item = getById(itemID);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }

        // Moves the whole chain to the task, then does a full refresh.
        this.updateTaskId(item, tid);
        this.notifyChanged();
    }

    /**
     * 更新统计项备注
     *
     * @param itemID 统计项ID
     * @param memo   备注
     */
    public void setMemo(long itemID, String memo) {
        Session item;

        try {
            // The row is read fresh, so no cached Session is changed by the note edit itself.
            item = getById(itemID);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }

        item.setNote(memo);

        this.update(item);
    }

    /**
     * 设置统计项开始时间
     *
     * @param item       统计项
     * @param beginStamp 开始时间
     */
    public void setBegin(Session item, long beginStamp) {
        // The caller's object is changed even when update finds no matching row.
        item.setBegin(beginStamp);

        this.update(item);
    }

    /**
     * 从指定统计项切换状态
     *
     * @param newItem 统计项
     * @param oldItem 原统计项
     */
    public void switchFrom(Session newItem, Session oldItem) {
        // Acts only when the old item is PAUSED. The new item's chain is cut from the new item
        // onward, the old row is marked STOPPED, and only the old task's cache is refreshed. In
        // every other case nothing changes.
        if (null != oldItem && oldItem.getState() == PlayState.PAUSED) {
            this.updateAffinity(newItem);


            oldItem.setState(PlayState.STOPPED);
            this.save(oldItem);

            this.notifyTaskChanged(oldItem.getTaskId());
        }
    }

    /**
     * 删除某一段时间内的统计项
     *
     * @param beginTime 起始时间
     * @param endTime   结束时间
     * @return 删除数量
     */
    public int clearBetween(long beginTime, long endTime) {
        int deleteCount;

        deleteCount = this.deleteBetween(beginTime, endTime);

        if (deleteCount > 0) {
            notifyChanged();
        }

        return deleteCount;
    }

    /**
     * 保存指定统计项
     *
     * @param item 统计项
     * @return 更新项数量
     */
    public int save(Session item) {
        // Writes only. Callers must follow with notifyChanged or notifyTaskChanged, as start,
        // stopCurrent, switchFrom, stop and pause do.
        return updateRecord(item);
    }

    /**
     * 开始统计项目
     *
     * @param tid 任务ID
     */
    public Session startRecording(long tid) throws IOException {
        // Starting the task that is already playing throws. Otherwise whatever row is live, a
        // different playing task or any paused row, is stopped first.
        if (isRecording(tid)) {
            throw new IOException("TASK IS ALREADY BEING RECORDED!");
        }

        stopCurrent();

        // An end of 0 makes the new row PLAYING at the current time.
        return start(tid, System.currentTimeMillis(), 0L);
    }

    /**
     * 结束统计项目
     */
    public void stop() {
        Session lastItem;

        // Acts on the cached last row and refreshes only that row's task. Its end is set here only
        // if it was PLAYING.
        lastItem = recordManager.getLast();

        if (lastItem != null &&
                lastItem.getState() != PlayState.STOPPED) {
            if (lastItem.getState() == PlayState.PLAYING) {
                lastItem.setEnd(System.currentTimeMillis());
            }
            lastItem.setState(PlayState.STOPPED);
            this.save(lastItem);

            this.notifyTaskChanged(lastItem.getTaskId());
        }
    }

    /**
     * 设置统计项结束时间
     *
     * @param item     统计项
     * @param endTime  结束时间
     */
    public void setEnd(Session item, long endTime) {
        item.setEnd(endTime);
        // An end of 0 reopens the row as PLAYING; a non-zero end leaves its state unchanged.
        if (endTime == 0L) {
            item.setState(PlayState.PLAYING);
        }

        update(item);
    }

    /**
     * 计算指定时间段内重叠的任务数量
     *
     * @param beginTime 开始时间
     * @param endTime 结束时间, 0表示未结束
     * @return 重叠数量
     */
    public int countOverlapping(long beginTime, long endTime) {
        Cursor cursor;
        String selection;
        int count;

        // An i_end of 0 denotes an open row. For an open range, this counts rows ending after
        // beginTime plus all open rows. Otherwise it counts closed rows beginning in [begin, end),
        // ending in (begin, end] or covering the whole range, plus open rows begun before endTime.
        if(0L==endTime){
            selection = "(i_end != 0 AND i_end > ?) OR i_end == 0";

            cursor = context.getContentResolver().query(
                    ItemColumns.CONTENT_URI,
                    null,
                    selection,
                    new String[]{String.valueOf(beginTime)},
                    null
            );
        } else {
            selection = "(i_end != 0 AND ((i_begin >= ? AND i_begin < ?) OR (i_end > ? AND i_end <= ?) OR " +
                    "(i_begin < ? AND i_end > ?))) OR (i_end == 0 AND i_begin < ?)";

            // The seven arguments follow the placeholders in order. Example for the range 100 to
            // 200: a closed row 50–150 matches the second clause and a row 50–250 the third, while
            // a row 200–300 matches none.
            cursor = context.getContentResolver().query(
                    ItemColumns.CONTENT_URI,
                    null,
                    selection,
                    new String[]{
                            String.valueOf(beginTime), String.valueOf(endTime),
                            String.valueOf(beginTime), String.valueOf(endTime),
                            String.valueOf(beginTime), String.valueOf(endTime),
                            String.valueOf(endTime)
                    },
                    null
            );
        }

        // A null cursor counts as no overlap.
        if(null==cursor){
            count =  0;
        } else {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }


    /**
     * 暂停统计项目
     */
    public void pause() {
        Session lastItem;

        lastItem = recordManager.getLast();

        // Only a PLAYING last row is paused: its end is stamped now and its state set to PAUSED.
        // resume later adds a new row rather than reopening this one.
        if (lastItem != null && lastItem.getState() == PlayState.PLAYING) {
            lastItem.setEnd(System.currentTimeMillis());
            lastItem.setState(PlayState.PAUSED);
            save(lastItem);

            this.notifyTaskChanged(lastItem.getTaskId());
        }
    }

    /**
     * 清除统计项备注
     *
     * @param itemID 统计项ID
     */
    public void clearMemo(long itemID) {
        // Passing null makes updateRecord store null in i_memo.
        this.setMemo(itemID, null);
    }

    /**
     * 继续统计项目
     */
    public void resume() {
        Session last;
        long beginTime, lastTid, affinity;

        last = recordManager.getLast();

        // Inserts a new open row with the paused row's task and affinity; the paused row keeps its
        // state and end. Example: a segment from 10:00 to 10:20, resumed at 10:30 and read at
        // 10:40, totals 20 + 10 = 30 min, and the gap is excluded.
        if (last != null && last.getState() == PlayState.PAUSED) {
            beginTime = System.currentTimeMillis();
            lastTid = last.getTaskId();
            affinity = last.getAffinity();
            try {
                insertRecord(beginTime, 0L, null, PlayState.PLAYING, affinity, lastTid);
            } catch (IOException ex) {
                // If the insert fails, nothing is refreshed.
                ex.printStackTrace();
                return;
            }

            this.notifyTaskChanged(lastTid);
        }
    }

    /**
     * 从数据库删除统计项
     *
     * @param itemID 统计项ID
     * @return 删除项数量
     */
    public int deleteRecord(long itemID) {
        Session item;
        int deleteCount;

        try {
            // The row is read first to learn its task for the refresh; a missing id returns 0
            // without notifying.
            item = getById(itemID);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return 0;
        }

        deleteCount = deleteById(item.getId());

        if (deleteCount > 0) {
            this.notifyTaskChanged(item.getTaskId());
        }

        return deleteCount;
    }

}
