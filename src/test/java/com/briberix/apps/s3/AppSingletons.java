package com.briberix.apps.s3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application but keeps static fields between tests. The app's
 * singletons keep the first context they were given, so a test starts them afresh, as a new
 * process would.
 */
public final class AppSingletons {

	private static final String[] CLASSES = {
			"appwidget.StudyTimeTracker", "common.AppPrefs", "common.VersionChecker",
			"common.holiday.HolidayCalendar", "data.CategoryCache", "data.CategoryManager",
			"data.ElapsedTracker", "data.GroupCache", "data.GroupManager", "data.IntervalCache",
			"data.RecordManager", "data.RecordWriter", "data.StatsCalculator", "data.TaskManager",
			"data.TaskStore", "notification.NotificationHelper", "setting.AlarmScheduler",
			"setting.AutoBackupManager", "setting.HolidayCountrySetting", "setting.RecordingSetting",
			"setting.RecordingSetting2", "setting.RingtoneSettings", "setting.VibrationSettings",
			"setting.WeekStartSetting"};

	private AppSingletons() {
	}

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
