/*
 * Converts titles and histories into the tasks, groups, items and colors layout. It creates the
 * four tables and inserts two groups with their own color rows. Each title then gets a new colors
 * row and becomes a task. Each history becomes an item linked to the task made from its title. The
 * old-to-new id maps carry links between passes, because new rows get fresh AUTOINCREMENT ids.
 * Finally it drops histories and titles.
 */
package com.briberix.apps.s3.data.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;

final class TitlesToTasksMigration {
    /**
     * Lookup table indexed by the per-category index written to titles.color; an index wraps
     * around with modulo, so with 54 entries index 55 reads palette[1].
     */
    private static final int[] palette = {-3392991, -1400767, -865952, -15425952, -12728439, -12814120, -7445554,
            -2066536, -10066330, -1073005, -10590, -202573, -7744590, -6231351, -5979404, -3097359, -276263,
            -3355444, -8249071, -6002143, -5601231, -16293319, -15042995, -14924409, -12508307, -8178868, -16777216,
            -1678000, -17301, -206205, -12273276, -9904215, -9593109, -4811544, -546880, -6710887, -604738, -6457,
            -69167, -4594480, -3738658, -3548424, -1779723, -205080, -1052689, -5493994, -3176141, -2773431,
            -16023477, -13984664, -14132308, -10142053, -4827275, -12369085};

    static void migrate(SQLiteDatabase db) {
        // 아이템 테이블 생성
        db.execSQL("CREATE TABLE items (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "i_start INTEGER NOT NULL, " +
                "i_end INTEGER DEFAULT 0, " +
                "i_memo TEXT, " +
                "i_recording_state INTEGER DEFAULT 0," + // 기록 중이면 1
                "i_tid INTEGER NOT NULL" +
                ");");

        // 태스크 테이블 생성
        db.execSQL("CREATE TABLE tasks (" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "t_name TEXT NOT NULL, " +
                "t_day_goal INTEGER DEFAULT 0, " +
                "t_level_goal INTEGER DEFAULT 0, " +
                "t_sort_order INTEGER DEFAULT 0, " +
                "t_alarm_cycle INTEGER DEFAULT 0, " +
                "t_favorite INTEGER DEFAULT 0, " +
                "t_hide INTEGER DEFAULT 0, " +
                "t_cid INTEGER NOT NULL, " +
                "t_gid INTEGER NOT NULL" +
                ");");

        // 그룹 테이블 생성
        db.execSQL("CREATE TABLE groups (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "g_name TEXT NOT NULL, " +
                "g_sort_order INTEGER DEFAULT 0, " +
                "g_hide INTEGER DEFAULT 0, " +
                "g_group_type INTEGER DEFAULT 1, " +
                "g_cid INTEGER NOT NULL" +
            ");");

        // colors 테이블 생성
        db.execSQL("CREATE TABLE colors (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "c_value INTEGER NOT NULL" +
                ");");

        // 그룹의 색상 설정 및 임시 색상 테이블 작업
        long study_cid;
        long etc_cid;
        // The two colors rows made here belong to the two starting groups, whose g_cid at this
        // stage holds a colors id.
        ContentValues values = new ContentValues();
        values.put("c_value", 0xFF0080C6);
        study_cid = db.insert("colors", null, values);
        values.clear();
        values.put("c_value", 0xFFE01896);
        etc_cid = db.insert("colors", null, values);

        // 초기 2그룹을 그룹 테이블에 삽입
        final String STUDY_GROUP_NAME = "Study Group";
        final String ETC_GROUP_NAME = "Break Group";
        final String[] groupNames = {STUDY_GROUP_NAME, ETC_GROUP_NAME};

        // Index 0 is the study group (type 1) and index 1 the break group (type 2); the task pass
        // relies on this order.
        long[] gidSet = new long[groupNames.length];

        values.clear();
        values.put("g_name", groupNames[0]);
        values.put("g_sort_order", 0);
        values.put("g_group_type", 1);
        values.put("g_cid", study_cid);
        gidSet[0] = db.insert("groups", null, values);

        values.clear();
        values.put("g_name", groupNames[1]);
        values.put("g_sort_order", 1);
        values.put("g_group_type", 2);
        values.put("g_cid", etc_cid);
        gidSet[1] = db.insert("groups", null, values);

        // 타이틀 테이블에 기록되어 있는 타이틀의 색상 값을 tasks 테이블 색상으로 변환
        LongSparseArray tidToColorId = new LongSparseArray();
        Cursor cur = db.query("titles", new String[]{"_id", "color"},
                null, null, null, null, null);
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            final int idCol = cur.getColumnIndex("_id");
            final int colorCol = cur.getColumnIndex("color");
            do {
                long tid = cur.getLong(idCol);
                int colorId = cur.getInt(colorCol);
                values.clear();
                // 색상 팔레트에서 해당 인덱스의 색상을 가져온다. A negative value is no index but the
                // Color.BLACK default of a title in neither category, kept as the color itself.
                values.put("c_value", colorId < 0 ? colorId : palette[colorId % palette.length]);
                long returnedCid = db.insert("colors", null, values);
                tidToColorId.put(tid, Long.valueOf(returnedCid));
            } while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // V3 테이블의 내용을 V4 테이블로 이관하고 기존의 타이틀 테이블은 삭제한다.
        LongSparseArray tidToTaskId = new LongSparseArray();
        cur = db.query("titles", null, null, null,
                null, null, "_id");
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            // 타이틀은 새로운 테이블에 이관된다.
            final int idCol = cur.getColumnIndex("_id");
            final int nameCol = cur.getColumnIndex("title");
            final int kindCol = cur.getColumnIndex("category");
            do {
                long tid = cur.getLong(idCol); //item 테이블 업그레이드에 필요
                String name = cur.getString(nameCol);
                int kind = cur.getInt(kindCol);
                Long cid = (Long) tidToColorId.get(tid);
                values.clear();
                values.put("t_name", name);
                values.put("t_cid", cid);
                // 타이틀의 카테고리 번호가 1이면 학습 타이틀이라는 뜻
                values.put("t_gid", (kind == 1) ? gidSet[0] : gidSet[1]);
                long returned_tid = db.insert("tasks", null, values);
                tidToTaskId.put(tid, Long.valueOf(returned_tid));
            } while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // 히스토리 테이블의 내용을 item 테이블로 업그레이드한다.
        cur = db.query("histories", null, null, null,
                null, null, "start");
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            final int startCol = cur.getColumnIndex("start");
            final int endCol = cur.getColumnIndex("end");
            final int memoCol = cur.getColumnIndex("memo");
            final int tidCol = cur.getColumnIndex("tid");

            do {
                long start = cur.getLong(startCol);
                long end = cur.getLong(endCol);
                String memo = cur.getString(memoCol);

                // 기존에 기록되어 있던 item의 태스크 ID에 해당하는 새 태스크 ID를 가져와야 한다.
                long old_tid = cur.getLong(tidCol);

                values.clear();
                values.put("i_start", start);
                values.put("i_end", end);
                values.put("i_memo", memo);
                // An end of 0 marks a history still being recorded, and it is stored as recording
                // state 1; every other row keeps the default of 0.
                if (end == 0) {
                    values.put("i_recording_state", 1);
                }
                Long new_tid = (Long) tidToTaskId.get(old_tid);
                values.put("i_tid", new_tid);
                db.insert("items", null, values);
            } while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // 사용이 끝난 타이틀 테이블과 이전 테이블은 폐기한다.
        db.execSQL("DROP TABLE IF EXISTS histories");
        // Both tables are dropped only after every pass has finished reading them.
        db.execSQL("DROP TABLE IF EXISTS titles");
    }
}
