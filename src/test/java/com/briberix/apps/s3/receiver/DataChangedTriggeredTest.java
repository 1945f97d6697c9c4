/*
 * Checks that a change in recording data updates the notifications, the alarm and the home-screen
 * widget together. The test enables alarms, sets a 60-second cycle and starts an open session that
 * began 61 seconds ago. It then broadcasts the alarm action and expects notifications 777 and 888,
 * an armed alarm and the task name in the widget. Stopping the record must remove both
 * notifications, disarm the alarm and return the widget to its generic label. Singletons are reset
 * before and after each test, so no state carries over between tests.
 */
package com.briberix.apps.s3.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.appwidget.TaskUnifiedAppWidgetProvider;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DataChangedTriggeredTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		Singletons.reset();
	}


	/**
	 * Returns true if any scheduled alarm's PendingIntent carries the ALARM_TRIGGERED action, and
	 * false if none does, including when nothing is scheduled.
	 */
	private boolean alarmArmed() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ("briberix.action.ALARM_TRIGGERED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return true;
			}
		}
		return false;
	}

	// job 58
	@Test
	public void dataChangeRefreshesNotificationAlarmAndWidgets() throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The returned widget id is used below to read the widget's views.
		int widget = widgets.createWidget(TaskUnifiedAppWidgetProvider.class, R.layout.appwidget_task);
		AppPrefs.getInstance(app).setAlarmEnabled(true);
		TaskManager.getInstance(app).setAlarmCycle(1, 60000L);
		// An end of 0 leaves the session open until stop() below. Its start at 61,000 ms ago is
		// one second past the 60,000 ms cycle.
		RecordWriter.getInstance(app).start(1, System.currentTimeMillis() - 61000L, 0L);
		idle();
		// Broadcasting the action lets the registered receiver handle it as the system would.
		app.sendBroadcast(new Intent("briberix.action.ALARM_TRIGGERED"));
		idle();
		assertNotNull(notifications.getNotification(777));
		assertNotNull(notifications.getNotification(888));
		assertEquals(true, alarmArmed());
		// While the session runs, the widget shows the running task's name.
		assertEquals("Korean", ((TextView) widgets.getViewFor(widget).findViewById(R.id.name)).getText().toString());

		RecordWriter.getInstance(app).stop();
		idle();

		assertNull(notifications.getNotification(777));
		assertNull(notifications.getNotification(888));
		assertEquals(false, alarmArmed());
		// With nothing recording, the widget falls back to the plain R.string.task label.
		assertEquals(app.getString(R.string.task), ((TextView) widgets.getViewFor(widget).findViewById(R.id.name)).getText().toString());
	}
}
