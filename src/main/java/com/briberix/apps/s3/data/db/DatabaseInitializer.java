/*
 * Creates the schema of a fresh database and fills it with sample data, all inside one
 * transaction. populate drives the chain: createCategories makes the categories table and two
 * rows, createGroups makes groups under those category ids, and createTasks makes tasks under the
 * returned group ids. The empty items and ddays tables are created last. Each step hands the row
 * ids it inserted to the next, so the position of each id in the returned arrays decides which
 * parent a child row is linked to. Names are resolved from string resources through the held
 * Context.
 */
package com.briberix.apps.s3.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.briberix.apps.s3.common.ColorPalette;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.YesNoFlag;
import com.briberix.apps.sc.R;

public final class DatabaseInitializer {
    /**
     * Resolves the string resource ids into the names that are stored in each row.
     */
    private final Context context;
    /**
     * Every table creation and insert goes through this handle, and populate wraps its use in a
     * transaction.
     */
    private final SQLiteDatabase database;

    public DatabaseInitializer(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Links the group to its category through g_cid and returns the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    private long insertGroup(int name_resource_id, int sort_order, int color, long category_id) {
        final ContentValues groupValues = new ContentValues();
        groupValues.put("g_name", context.getString(name_resource_id));
        groupValues.put("g_sort_order", sort_order);
        groupValues.put("g_color", color);
        groupValues.put("g_cid", category_id);
        return database.insert("groups", null, groupValues);
    }

    /**
     * Stores the CategoryType as its integer value and returns the new row id, or -1 on failure.
     */
    private long insertCategory(int name_resource_id, CategoryType type) {
        final ContentValues catValues = new ContentValues();
        catValues.put("c_name", context.getString(name_resource_id));
        catValues.put("c_category_type", type.getValue());
        return database.insert("categories", null, catValues);
    }

    /**
     * The callers pass the goals as millisecond durations built from DateUtils, e.g. 90 *
     * MINUTE_IN_MILLIS = 5,400,000. The row id is discarded because no later step needs a task id.
     */
    private void insertTask(int name_resource_id, long day_goal, long level_goal, int sort_order, YesNoFlag favorite, int color, long group_id) {
        final ContentValues taskValues = new ContentValues();
        taskValues.put("t_name", context.getString(name_resource_id));
        taskValues.put("t_day_goal", day_goal);
        taskValues.put("t_level_goal", level_goal);
        taskValues.put("t_sort_order", sort_order);
        taskValues.put("t_favorite", favorite.getValue());
        taskValues.put("t_color", color);
        taskValues.put("t_gid", group_id);
        database.insert("tasks", null, taskValues);
    }
    
	/**
	 * Returns the language id first and the bar exam id second; createTasks depends on exactly
	 * these positions.
	 */
	private long[] insertStudyGroups(long category_id) {
		return new long[]{
				insertGroup(R.string.group_language, 0, ColorPalette.colorAt(27), category_id), 
				insertGroup(R.string.group_bar_exam, 1, ColorPalette.colorAt(12), category_id)
		};
	}
    
    /**
     * Returns the ids in the order relaxing, exercise, leisure; they become positions 2 to 4 of
     * the combined group array.
     */
    private long[] insertEtcGroups(long category_id) {
		return new long[]{
			insertGroup(R.string.group_relaxing, 0, ColorPalette.colorAt(3), category_id), 
			insertGroup(R.string.group_exercise, 1, ColorPalette.colorAt(29), category_id), 
			insertGroup(R.string.group_leisure, 2, ColorPalette.colorAt(14), category_id)
        };
	}
	
	// category(category id)
	private long[] createGroups(long[] cids) {
        // Expects cids[0] to be the study category and cids[1] the other one, as createCategories
        // returns them. Color.BLACK is concatenated as its int value, so the column default is
        // -16777216.
        database.execSQL("CREATE TABLE groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "g_name TEXT NOT NULL, "
                + "g_sort_order INTEGER DEFAULT 0, "
                + "g_color INTEGER DEFAULT " + Color.BLACK + ", "
                + "g_cid INTEGER NOT NULL"
                + ");");
        final long[] study = insertStudyGroups(cids[0]);
        final long[] etc = insertEtcGroups(cids[1]);
        // Copies the study ids first, giving five ids ordered [language, bar exam, relaxing,
        // exercise, leisure].
        final long[] ids = new long[study.length + etc.length];
        System.arraycopy(study, 0, ids, 0, study.length);
        System.arraycopy(etc, 0, ids, study.length, etc.length);
        return ids;
	}
	
	// group(group_id)
	private void createTasks(long[] gids) {
        // insertTask never sets t_alarm_cycle or t_hide, so every sample task keeps their defaults
        // of 0.
        database.execSQL("CREATE TABLE tasks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "t_name TEXT NOT NULL, "
                + "t_day_goal INTEGER DEFAULT 0, "
                + "t_level_goal INTEGER DEFAULT 0, "
                + "t_alarm_cycle INTEGER DEFAULT 0, "
                + "t_sort_order INTEGER DEFAULT 0, "
                + "t_favorite INTEGER DEFAULT 0, "
                + "t_hide INTEGER DEFAULT 0, "
                + "t_color INTEGER DEFAULT " + Color.BLACK + ", "
                + "t_gid INTEGER NOT NULL"
                + ");");
        // Indexes 0 to 4 follow the order built in createGroups; an array shorter than five throws
        // ArrayIndexOutOfBoundsException.
        insertLanguageTasks(gids[0]);
        insertLawTasks(gids[1]);
        insertLifeTasks(gids[2]);
        insertSportsTasks(gids[3]);
        insertLeisureTasks(gids[4]);
	}
	
	private void createItems() {
        // Only the schema is created here. i_tid links an item to a task row, and the deleters
        // remove items through it before removing their task.
        database.execSQL("CREATE TABLE items ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "i_begin INTEGER NOT NULL, "
                + "i_end INTEGER NOT NULL, "
                + "i_memo TEXT, "
                + "i_state INTEGER DEFAULT 0, "
                + "i_affinity INTEGER DEFAULT 0, "
                + "i_tid INTEGER NOT NULL"
                + ");");
	}
	
	private void createDdays() {
        // A date is stored as separate year, month and day integers, and d_title may be null. No
        // rows are inserted.
        database.execSQL("CREATE TABLE ddays ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "d_title TEXT, "
                + "d_year INTEGER NOT NULL, "
                + "d_month INTEGER NOT NULL, "
                + "d_day INTEGER NOT NULL"
                + ");");
	}
	
	// group_language
	private void insertLanguageTasks(long group_id) {
		// The level goal is 10 * 3,600,000 = 36,000,000 ms, and the day goal is one hour,
		// 3,600,000 ms.
		insertTask(R.string.task_korean, DateUtils.HOUR_IN_MILLIS, 10 * DateUtils.HOUR_IN_MILLIS, 0, YesNoFlag.YES, ColorPalette.colorAt(26), group_id);
		insertTask(R.string.task_toefl, 0, 15 * DateUtils.HOUR_IN_MILLIS, 1, YesNoFlag.NO, ColorPalette.colorAt(21), group_id);
		insertTask(R.string.task_opic, 90 * DateUtils.MINUTE_IN_MILLIS, 0, 2, YesNoFlag.NO, ColorPalette.colorAt(18), group_id);
	}
	
	// group_bar_exam
	private void insertLawTasks(long group_id) {
		insertTask(R.string.task_constitution, 0, 0, 0, YesNoFlag.YES, ColorPalette.colorAt(9), group_id);
		insertTask(R.string.task_civil, 2 * DateUtils.HOUR_IN_MILLIS, 20 * DateUtils.HOUR_IN_MILLIS, 1, YesNoFlag.NO, ColorPalette.colorAt(11), group_id);
		// 150 * MINUTE_IN_MILLIS = 9,000,000 ms, which is two and a half hours.
		insertTask(R.string.task_criminal, 150 * DateUtils.MINUTE_IN_MILLIS, 0, 2, YesNoFlag.YES, ColorPalette.colorAt(13), group_id);
	}

	// group_relaxing
	private void insertLifeTasks(long group_id) {
		insertTask(R.string.task_sleep, 0, 0, 0, YesNoFlag.YES, ColorPalette.colorAt(2), group_id);
		insertTask(R.string.task_eating, 2 * DateUtils.HOUR_IN_MILLIS, 0, 1, YesNoFlag.NO, ColorPalette.colorAt(1), group_id);
	}

	// group_exercise
	private void insertSportsTasks(long group_id) {
		insertTask(R.string.task_tennis, 0, 0, 0, YesNoFlag.YES, ColorPalette.colorAt(30), group_id);
		insertTask(R.string.task_swimming, 0, 25 * DateUtils.HOUR_IN_MILLIS, 1, YesNoFlag.NO, ColorPalette.colorAt(31), group_id);
		insertTask(R.string.task_jogging, 3 * DateUtils.HOUR_IN_MILLIS, 0, 2, YesNoFlag.NO, ColorPalette.colorAt(28), group_id);
	}

	// group_leisure
	private void insertLeisureTasks(long group_id) {
		insertTask(R.string.task_voluntary, 0, 0, 0, YesNoFlag.YES, ColorPalette.colorAt(15), group_id);
		insertTask(R.string.task_movie, DateUtils.HOUR_IN_MILLIS, 0, 1, YesNoFlag.NO, ColorPalette.colorAt(16), group_id);
		insertTask(R.string.task_watching_tv, DateUtils.HOUR_IN_MILLIS, 0, 2, YesNoFlag.YES, ColorPalette.colorAt(17), group_id);
	}
    
    /**
     * Must run on a database that lacks these tables, because a CREATE TABLE without IF NOT EXISTS
     * fails when the table exists. On SQLException the trace is printed and
     * setTransactionSuccessful is skipped, so endTransaction rolls back every table and row and
     * the caller sees a normal return.
     */
    public void populate() {
    	// ensure no partial initial state
    	database.beginTransaction();
    	try {
    		// The nested calls fix the order: categories come first so that groups get their ids,
    		// and groups come before tasks for the same reason.
    		createTasks(createGroups(createCategories()));
    		createItems();
    		createDdays();
    		database.setTransactionSuccessful();
		} catch (SQLException ignore) {
			ignore.printStackTrace();
		} finally {
			database.endTransaction();
		}
    }

    /**
     * This method also runs CREATE TABLE, so calling it on a populated database raises
     * SQLException. It returns [study id, etc id] in that order.
     */
    public long[] createCategories() {
        database.execSQL("CREATE TABLE categories ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "c_name TEXT NOT NULL, "
                + "c_category_type INTEGER NOT NULL"
                + ");");
        return new long[]{
                insertCategory(R.string.cat_study, CategoryType.STUDY), 
                insertCategory(R.string.cat_etc, CategoryType.ETC)
        };
    }
}
