/*
 * Tests the repeating alarm of a running task: while a task with a nonzero alarm cycle records, an
 * RTC_WAKEUP alarm with the "briberix.action.ALARM_TRIGGERED" action is scheduled, and firing it
 * posts notification 888 and arms the next alarm. alarm() picks that alarm out of everything
 * scheduled, and alarmNotification() reads the posted notification. setUp turns alarms on in
 * AppPrefs before each test.
 */
package com.briberix.apps.s3.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.setting.AlarmScheduler;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTriggeredTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		AppPrefs.getInstance(app).setAlarmEnabled(true);
	}

	@After
	public void tearDown() throws Exception {
		Singletons.reset();
	}


	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Other alarms may be scheduled as well, so the one carrying the alarm action is chosen;
		// null means none is set.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if ("briberix.action.ALARM_TRIGGERED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	private Notification alarmNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(888);
	}

	/** Starts the task 61 s ago with a one-minute alarm cycle. */
	private void playWithCycle(long taskId, long cycle) throws Exception {
		TaskManager.getInstance(app).setAlarmCycle(taskId, cycle);
		// The record begins 61000 ms ago, so one full minute has passed when the alarm fires,
		// which the title checks as one minute elapsed.
		RecordWriter.getInstance(app).start(taskId, System.currentTimeMillis() - 61000L, 0L);
		idle();
	}

	// job 32
	@Test
	public void alarmFiresTheNotificationAndArmsTheNext() throws Exception {
		AppPrefs.getInstance(app).setAlarmVibrationPos(1);
		AppPrefs.getInstance(app).setRingtoneUri("content://media/internal/audio/media/7");
		playWithCycle(1, 60000L);

		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		long now = System.currentTimeMillis();
		// With a 60000 ms cycle, the trigger time lies after now and no more than one cycle ahead.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 60000L);
		alarms().fireAlarm(alarm);
		idle();

		Notification n = alarmNotification();
		assertEquals(app.getString(R.string.min_elapsed, 1), n.extras.getString(Notification.EXTRA_TITLE));
		String study = CategoryCache.getInstance(app).findByType(CategoryType.STUDY).getName();
		assertEquals("Korean / Language / " + study, n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
		// Vibration position 1 yields AlarmScheduler.shortPattern, and the sound is the ringtone
		// URI set above.
		assertArrayEquals(AlarmScheduler.shortPattern, n.vibrate);
		assertEquals(app.getString(R.string.stop), n.actions[0].title);
		assertEquals("com.briberix.apps.sc.action.PAUSE", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
		// After firing, an alarm is scheduled again for the next cycle.
		assertTrue(alarm() != null);
	}

	@Test
	public void noAlarmForAZeroCycleOrAStoppedTask() throws Exception {
		// A cycle of 0 schedules no alarm.
		playWithCycle(2, 0L);
		assertNull(alarm());
		// A trigger broadcast sent by hand while no alarm is set posts no notification either.
		app.sendBroadcast(new Intent("briberix.action.ALARM_TRIGGERED"));
		idle();
		assertNull(alarmNotification());

		playWithCycle(1, 60000L);
		// Stopping the task cancels its alarm, and a later trigger broadcast shows nothing.
		RecordWriter.getInstance(app).stop();
		idle();
		assertNull(alarm());
		app.sendBroadcast(new Intent("briberix.action.ALARM_TRIGGERED"));
		idle();
		assertNull(alarmNotification());
	}
}
