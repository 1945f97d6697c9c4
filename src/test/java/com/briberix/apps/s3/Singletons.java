package com.briberix.apps.s3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons keep the first context and cached rows for the life of the JVM, while
 * Robolectric gives every test a new application and database: tests clear them before and after.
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
			"setting.RecordingSetting", "setting.RecordingSetting2", "setting.RingtoneSettings",
			"setting.VibrationSettings", "setting.WeekStartSetting"};

	private Singletons() {}

	public static void reset() throws Exception {
		for (String name : CLASSES) {
			Class<?> c = Class.forName("com.briberix.apps.s3." + name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
