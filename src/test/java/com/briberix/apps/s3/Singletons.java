package com.briberix.apps.s3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application, database and preferences: the app's singletons (caches, prefs, writers) would keep
 * the previous test's context and data. Tests call reset() to drop them, as a new process would.
 */
public final class Singletons {

	private static final String[] CLASSES = {
			"common.AppPrefs", "common.VersionChecker", "common.holiday.HolidayCalendar",
			"data.CategoryCache", "data.CategoryManager", "data.ElapsedTracker", "data.GroupCache",
			"data.GroupManager", "data.IntervalCache", "data.RecordManager", "data.RecordWriter",
			"data.StatsCalculator", "data.TaskManager", "data.TaskStore",
			"appwidget.StudyTimeTracker", "notification.NotificationHelper",
			"notification.WidgetThumbnailCache", "notification.ThumbnailCache", "notification.BitmapCache",
			"setting.AlarmScheduler", "setting.AutoBackupManager", "setting.HolidayCountrySetting",
			"setting.RecordingSetting", "setting.NotificationSetting", "setting.RingtoneSettings",
			"setting.VibrationSettings", "setting.WeekStartSetting"};

	private Singletons() {}

	public static void reset() throws Exception {
		for (String name : CLASSES) {
			clear(Class.forName("com.briberix.apps.s3." + name));
		}
		clear(android.support.v4.content.LocalBroadcastManager.class);
	}

	private static void clear(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}
}
