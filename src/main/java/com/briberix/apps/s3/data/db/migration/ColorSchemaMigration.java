/*
 * Upgrades the schema by replacing the colors table with a categories table and storing each color
 * value directly on its group and task rows. migrate reads colors into an id-to-value map, drops
 * colors and inserts the two fixed categories. It then rebuilds groups, tasks and items in turn.
 * Each rebuild renames the live table to *_old, edits the rows there, creates the new table under
 * the original name, copies the rows across and drops the old table. The color map and the
 * category id pair are the only state passed between steps, and the steps' order is load-bearing.
 */
package com.briberix.apps.s3.data.db.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.common.ColorPalette;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

final class ColorSchemaMigration {
    /**
     * Inserts one categories row named by the localized string resId with c_category_type set to
     * type, and returns the row id that SQLiteDatabase.insert reports, which is -1 if the insert
     * fails.
     */
    private static long insertCategory(
            Context context,
            SQLiteDatabase db,
            int resId,
            int type
    ) {
        ContentValues values = new ContentValues();
        values.put("c_name", context.getString(resId));
        values.put("c_category_type", type);
        return db.insert("categories", null, values);
    }

    /**
     * Builds a map from colors._id to its c_value as an Integer, which later resolves the color
     * ids held in g_cid and t_cid. A null or empty cursor yields an empty map, so every later
     * lookup misses and falls back to a random palette color.
     */
    private static LongSparseArray loadColorMap(SQLiteDatabase db) {
        LongSparseArray colorMap = new LongSparseArray();
        Cursor cursor = db.query("colors", null, null,
                null, null, null, null);
        if (cursor == null) {
            // return empty map.
        } else if (cursor.getCount() == 0) {
            // An empty cursor still has to be closed; only the null branch has nothing to release.
            cursor.close();
        } else {
            if (cursor.moveToFirst()) {
                final int idCol = cursor.getColumnIndex("_id");
                final int valueCol = cursor.getColumnIndex("c_value");
                do {
                    long cid = cursor.getLong(idCol);
                    int value = cursor.getInt(valueCol);
                    // 그룹과 태스크의 색상 설정을 위해 캐시해 두기 위해 사용한다.
                    colorMap.put(cid, Integer.valueOf(value));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return colorMap;
    }

    /**
     * Category type 1 is the study category and type 2 the other one; the returned array puts the
     * study id at index 0 and the other id at index 1, and assignGroupCategories depends on that
     * order.
     */
    private static long[] createCategoriesTable(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "c_name TEXT NOT NULL, " +
                "c_category_type INTEGER NOT NULL" +
                ");");

        // 일단 고정 카테고리는 2개뿐이니까 강제로 적는다.
        long study_ctg_id = insertCategory(context, db, R.string.cat_study, 1);
        long etc_ctg_id = insertCategory(context, db, R.string.cat_etc, 2);

        return new long[]{study_ctg_id, etc_ctg_id};
    }

    private static void addGroupColorColumn(SQLiteDatabase db) {
        // Every existing row starts as Color.BLACK here until assignGroupColors writes its real
        // color.
        db.execSQL("ALTER TABLE groups_old ADD COLUMN " +
                "g_color INTEGER DEFAULT " + Color.BLACK + ";");
    }

    /**
     * Must run before assignGroupCategories, because at this point g_cid still holds a colors id,
     * and afterwards it is overwritten with a category id.
     */
    private static void assignGroupColors(SQLiteDatabase db, LongSparseArray colorMap) {
        // 그룹 테이블에서 그룹 id와 색상 id를 읽는다.
        // 색상 id를 참고해 colorMap에서 id에 해당하는 색상값을 가져와 그룹 테이블에 할당한다.
        Cursor cursor = db.query("groups_old", new String[]{"_id", "g_cid"},
                null, null, null, null, null);
        if (cursor == null) {
            // 할 일 없음
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            // All pairs are collected and the cursor is closed before any update runs, so the
            // table is not written while it is being read.
            LongSparseArray gidToCidMap = new LongSparseArray();
            if (cursor.moveToFirst()) {
                final int idCol = cursor.getColumnIndex("_id");
                final int cidCol = cursor.getColumnIndex("g_cid");
                do {
                    long gid = cursor.getLong(idCol);
                    long cid = cursor.getLong(cidCol);
                    gidToCidMap.put(gid, Long.valueOf(cid));
                } while (cursor.moveToNext());
            }
            cursor.close();

            final int gidToCidMapSize = gidToCidMap.size();
            for (int i = 0; i < gidToCidMapSize; ++i) {
                long gid = gidToCidMap.keyAt(i);
                long cid = (Long) gidToCidMap.get(gid);
                // For example, group 7 with g_cid 3 takes colorMap[3]; if the colors table had no
                // row 3, the lookup gives null and a random color is used instead.
                Integer color = (Integer) colorMap.get(cid);
                if (color == null) {
                    // 색상을 찾지 못하면 임의의 색상을 넣는다.
                    color = ColorPalette.randomColor();
                }

                ContentValues values = new ContentValues();
                values.put("g_color", color);
                db.update("groups_old", values, "_id == ?",
                        new String[]{String.valueOf(gid)});
            }
        }
    }

    private static void assignGroupCategories(SQLiteDatabase db, long[] catIds) {
        // 그룹의 기존 타입에 의해 새 카테고리 id를 할당한다.
        ContentValues values = new ContentValues();
        values.put("g_cid", catIds[0]);
        db.update("groups_old", values, "g_group_type == ?",
                new String[]{"1"});
        // Clearing the values keeps the second update from carrying anything but the new g_cid.
        values.clear();
        values.put("g_cid", catIds[1]);
        db.update("groups_old", values, "g_group_type != ?",
                new String[]{"1"});
    }

    /**
     * Renumbers g_sort_order from 0 inside each category while keeping the old relative order.
     * Rows read in (g_cid, g_sort_order) order with cids 5, 5, 7 get orders 0, 1, 0. This relies
     * on assignGroupCategories having already run.
     */
    private static void resetGroupSortOrder(SQLiteDatabase db) {
        // 그룹 정렬을 카테고리별로 다시 매긴다.
        String[] projection = {"_id", "g_sort_order", "g_cid"};
        String orderBy = "g_cid, g_sort_order";
        Cursor cursor = db.query("groups_old", projection, null, null,
                null, null, orderBy);
        if (cursor == null) {
            // 할 일 없음
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            // The ids are buffered and the cursor closed before updating, for the same reason as
            // in assignGroupColors.
            ArrayList<Long> gidList = new ArrayList<>();
            ArrayList<Long> cidList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                final int idCol = cursor.getColumnIndex("_id");
                final int cidCol = cursor.getColumnIndex("g_cid");
                do {
                    gidList.add(cursor.getLong(idCol));
                    cidList.add(cursor.getLong(cidCol));
                } while (cursor.moveToNext());
            }
            cursor.close();

            int order = 0;
            long currentCid = 0;
            long prevCid = 0;
            for (int i = 0, sz = gidList.size(); i < sz; ++i) {
                long id = gidList.get(i);
                currentCid = cidList.get(i);
                // A new category value in the sorted stream restarts the count at 0.
                if (prevCid != currentCid) {
                    order = 0;
                } else {
                    prevCid = currentCid;
                }
                ContentValues values = new ContentValues();
                values.put("g_sort_order", order++);
                db.update("groups_old", values, "_id == ?",
                        new String[]{String.valueOf(id)});
                prevCid = currentCid;
            }
        }
    }

    private static void createGroupsTable(SQLiteDatabase db) {
        // The new layout has no g_hide or g_group_type, so a group's type survives only through
        // the category it was given.
        db.execSQL("CREATE TABLE groups (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "g_name TEXT NOT NULL, " +
                "g_sort_order INTEGER DEFAULT 0, " +
                "g_color INTEGER DEFAULT " + Color.BLACK + ", " +
                "g_cid INTEGER NOT NULL" +
                ");");
    }

    private static void copyGroups(SQLiteDatabase db) {
        // 새로 만들어진 그룹 테이블에 이전 그룹 테이블의 데이터를 복사한다.
        // 주의: 그룹 타입은 반영되지 않는다.
        db.execSQL("INSERT INTO groups (" +
                "_id, " +
                "g_name, " +
                "g_sort_order, " +
                "g_color, " +
                "g_cid" +
                ") " +
                "SELECT _id, " +
                "g_name, " +
                "g_sort_order, " +
                "g_color, " +
                "g_cid" +
                " FROM groups_old;"
        );
    }

    private static void dropOldGroups(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS groups_old");
    }

    /**
     * Renaming first frees the name groups for the new table while the old rows stay reachable as
     * groups_old. The colors step must precede the categories step because both use g_cid. Copy
     * must precede drop.
     */
    private static void rebuildGroups(SQLiteDatabase db, long[] catIds, LongSparseArray colorMap) {
        // 그룹에 색상 값을 담기 위한 컬럼 추가
        renameGroupsToOld(db);
        addGroupColorColumn(db);

        // 그룹 테이블에 color 속성 할당
        assignGroupColors(db, colorMap);

        // 그룹 테이블에 카테고리 id 할당
        assignGroupCategories(db, catIds);

        // 각 카테고리 별 그룹 정렬 자동 재조정
        resetGroupSortOrder(db);

        // 정리된 그룹 테이블을 이관하고 구버전 그룹 테이블 삭제
        createGroupsTable(db);
        copyGroups(db);
        dropOldGroups(db);
    }

    private static void renameGroupsToOld(SQLiteDatabase db) {
        String alter = "ALTER TABLE groups"
                + " RENAME TO groups_old;";
        db.execSQL(alter);
    }

    private static void addTaskColorColumn(SQLiteDatabase db) {
        // Every task starts as Color.BLACK until assignTaskColors writes its real color.
        db.execSQL("ALTER TABLE tasks_old ADD COLUMN " +
                "t_color INTEGER DEFAULT " + Color.BLACK + ";");
    }

    /**
     * Works like assignGroupColors, reading t_cid as a colors id. The new tasks table has no
     * t_cid, so this is the only point where a task's color is kept.
     */
    private static void assignTaskColors(SQLiteDatabase db, LongSparseArray colorMap) {
        // 태스크 테이블에서 태스크 id와 색상 id를 읽는다.
        // 색상 id를 참고해 colorMap에서 id에 해당하는 색상값을 가져와 태스크 테이블에 할당한다.
        Cursor cursor = db.query("tasks_old", new String[]{"_id", "t_cid"},
                null, null, null, null, null);
        if (cursor == null) {
            // 할 일 없음
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            LongSparseArray tidToCidMap = new LongSparseArray();
            if (cursor.moveToFirst()) {
                final int idCol = cursor.getColumnIndex("_id");
                final int cidCol = cursor.getColumnIndex("t_cid");
                do {
                    long tid = cursor.getLong(idCol);
                    long cid = cursor.getLong(cidCol);
                    tidToCidMap.put(tid, Long.valueOf(cid));
                } while (cursor.moveToNext());
            }
            cursor.close();

            final int tidToCidMapSize = tidToCidMap.size();
            for (int i = 0; i < tidToCidMapSize; ++i) {
                long tid = tidToCidMap.keyAt(i);
                long cid = (Long) tidToCidMap.get(tid);
                Integer color = (Integer) colorMap.get(cid);
                if (color == null) {
                    // 색상을 찾지 못하면 임의의 색상을 넣는다.
                    color = ColorPalette.randomColor();
                }

                ContentValues values = new ContentValues();
                values.put("t_color", color);
                db.update("tasks_old", values, "_id == ?",
                        new String[]{String.valueOf(tid)});
            }
        }
    }

    /**
     * Renumbers t_sort_order from 0 within each t_gid, keeping the old order; gids 2, 2, 4 in
     * sorted order get 0, 1, 0.
     */
    private static void resetTaskSortOrder(SQLiteDatabase db) {
        // 태스크 정렬을 그룹별로 다시 매긴다.
        String[] projection = {"_id", "t_sort_order", "t_gid"};
        String orderBy = "t_gid, t_sort_order";
        Cursor cursor = db.query("tasks_old", projection, null, null,
                null, null, orderBy);
        if (cursor == null) {
            // 할 일 없음
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            ArrayList<Long> tidList = new ArrayList<>();
            ArrayList<Long> gidList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                final int idCol = cursor.getColumnIndex("_id");
                final int gidCol = cursor.getColumnIndex("t_gid");
                do {
                    tidList.add(cursor.getLong(idCol));
                    gidList.add(cursor.getLong(gidCol));
                } while (cursor.moveToNext());
            }
            cursor.close();

            int order = 0;
            long currentGid = 0;
            long prevGid = 0;
            for (int i = 0, sz = tidList.size(); i < sz; ++i) {
                long id = tidList.get(i);
                currentGid = gidList.get(i);
                // A new group value restarts the count at 0.
                if (prevGid != currentGid) {
                    order = 0;
                } else {
                    prevGid = currentGid;
                }
                ContentValues values = new ContentValues();
                values.put("t_sort_order", order++);
                db.update("tasks_old", values, "_id == ?",
                        new String[]{String.valueOf(id)});
                prevGid = currentGid;
            }
        }
    }

    private static void createTasksTable(SQLiteDatabase db) {
        // Compared with the previous layout, t_cid is gone and t_color holds the color value
        // itself.
        db.execSQL("CREATE TABLE tasks (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "t_name TEXT NOT NULL, " +
                "t_day_goal INTEGER DEFAULT 0, " +
                "t_level_goal INTEGER DEFAULT 0, " +
                "t_alarm_cycle INTEGER DEFAULT 0, " +
                "t_sort_order INTEGER DEFAULT 0, " +
                "t_favorite INTEGER DEFAULT 0, " +
                "t_hide INTEGER DEFAULT 0, " +
                "t_color INTEGER DEFAULT " + Color.BLACK + ", " +
                "t_gid INTEGER NOT NULL" +
                ");");
    }

    private static void copyTasks(SQLiteDatabase db) {
        // _id is kept so that items' i_tid values still reference the same tasks.
        db.execSQL("INSERT INTO tasks (" +
                "_id, " +
                "t_name, " +
                "t_day_goal, " +
                "t_level_goal, " +
                "t_alarm_cycle, " +
                "t_sort_order, " +
                "t_favorite, " +
                "t_hide, " +
                "t_color, " +
                "t_gid" +
                ") " +
                "SELECT _id, " +
                "t_name, " +
                "t_day_goal, " +
                "t_level_goal, " +
                "t_alarm_cycle, " +
                "t_sort_order, " +
                "t_favorite, " +
                "t_hide, " +
                "t_color, " +
                "t_gid" +
                " FROM tasks_old;"
        );
    }

    private static void dropOldTasks(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tasks_old");
    }

    private static void rebuildTasks(SQLiteDatabase db, LongSparseArray colorMap) {
        // 태스크에 색상 값을 담기 위한 컬럼 추가
        renameTasksToOld(db);
        addTaskColorColumn(db);

        // 태스크 테이블에 color 속성 할당
        assignTaskColors(db, colorMap);

        // 각 그룹별 태스크 정렬 자동 재조정
        resetTaskSortOrder(db);

        // 정리된 태스크 테이블을 이관하고 구버전 태스크 테이블 삭제
        createTasksTable(db);
        copyTasks(db);
        dropOldTasks(db);
    }

    private static void renameTasksToOld(SQLiteDatabase db) {
        String alter = "ALTER TABLE tasks"
                + " RENAME TO tasks_old;";
        db.execSQL(alter);
    }

    private static void dropColorsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS colors");
    }

    private static long[] createCategories(Context context, SQLiteDatabase db) {
        // Returns the study id at index 0 and the other category's id at index 1.
        return createCategoriesTable(context, db);
    }

    /**
     * Runs inside DatabaseUpgrader's transaction. The color map must be loaded before the colors
     * table is dropped, and the categories must exist before the groups are rebuilt, since
     * rebuildGroups needs their ids.
     */
    static void migrate(Context context, SQLiteDatabase db) {
        // 색상 테이블을 캐시해 놓는다. 2가지 다른 용도로 사용된다.
        LongSparseArray colorMap = loadColorMap(db);

        // 기존 색상 테이블은 폐기한다.
        dropColorsTable(db);

        // 카테고리 테이블 생성 및 기본 2가지 카테고리 추가
        long[] catIds = createCategories(context, db);

        // 그룹과 태스크 테이블을 재구성한다.
        rebuildGroups(db, catIds, colorMap);
        rebuildTasks(db, colorMap);

        // 기존 아이템 테이블을 이관한다.
        rebuildItems(db);
    }

    /**
     * Follows the same rename, edit, create, copy, drop sequence as groups and tasks. The state
     * conversion is done on items_old because the copy moves state values across unchanged.
     */
    private static void rebuildItems(SQLiteDatabase db) {
        renameItemsToOld(db);
        // Must run before copyItems, which copies i_recording_state into i_state as is.
        convertItemStates(db);
        createItemsTable(db);
        copyItems(db);
        dropOldItems(db);
    }

    private static void renameItemsToOld(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE items RENAME TO items_old;");
    }

    private static void convertItemStates(SQLiteDatabase db) {
        // 기록 상태 값 2를 -1로 바꾼다.
        ContentValues values = new ContentValues();
        values.put("i_recording_state", -1);
        db.update("items_old", values, "i_recording_state == ?", new String[]{"2"});
    }

    private static void createItemsTable(SQLiteDatabase db) {
        // i_end is NOT NULL here, where the previous layout only gave it a default of 0; i_state
        // defaults to 0.
        db.execSQL("CREATE TABLE items (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "i_begin INTEGER NOT NULL, " +
                "i_end INTEGER NOT NULL, " +
                "i_memo TEXT, " +
                "i_state INTEGER DEFAULT 0, " +
                "i_tid INTEGER NOT NULL" +
                ");");
    }

    private static void copyItems(SQLiteDatabase db) {
        // i_start는 i_begin으로, i_recording_state는 i_state로 옮겨진다.
        db.execSQL("INSERT INTO items (_id, i_begin, i_end, i_memo, i_state, i_tid) " +
                "SELECT _id, i_start, i_end, i_memo, i_recording_state, i_tid FROM items_old;");
    }

    private static void dropOldItems(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS items_old");
    }
}
