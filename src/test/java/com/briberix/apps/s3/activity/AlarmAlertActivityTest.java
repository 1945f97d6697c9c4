package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertActivityTest {

	private Application app;
	/** Opened alerts, destroyed after each test so their 30 s timers are cancelled. */
	private final List<ActivityController<AlarmAlertActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<AlarmAlertActivity> controller : opened) {
			controller.destroy();
		}
		Singletons.reset();
	}


	private ActivityController<AlarmAlertActivity> open() {
		ActivityController<AlarmAlertActivity> controller = Robolectric.buildActivity(AlarmAlertActivity.class).setup();
		idle();
		opened.add(controller);
		return controller;
	}

	private static void tap(AlarmAlertActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private PlayState state() {
		return RecordManager.getInstance(app).getState();
	}

	// job 33
	@Test
	public void alertShowsTheTaskAndItsButtonsAct() throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TaskManager.getInstance(app).setAlarmCycle(1, 60000L);
		RecordWriter.getInstance(app).start(1, System.currentTimeMillis() - 61000L, 0L);
		idle();

		ActivityController<AlarmAlertActivity> home = open();
		AlarmAlertActivity alert = home.get();
		assertFalse(alert.isFinishing());
		assertEquals("Korean", ((TextView) alert.findViewById(R.id.task_name)).getText().toString());
		assertEquals("(Language)", ((TextView) alert.findViewById(R.id.group_name)).getText().toString());
		assertEquals(app.getString(R.string.min_elapsed, 1), ((TextView) alert.findViewById(R.id.elapsed)).getText().toString());
		tap(alert, R.id.sc_home);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alert.isFinishing());

		app.sendBroadcast(new Intent("briberix.action.ALARM_TRIGGERED"));
		idle();
		assertNotNull(notifications.getNotification(888));
		ActivityController<AlarmAlertActivity> quit = open();
		tap(quit.get(), R.id.quit);
		assertTrue(quit.get().isFinishing());
		opened.remove(quit);
		quit.destroy();
		assertNull(notifications.getNotification(888));

		alert = open().get();
		tap(alert, R.id.pause);
		assertEquals(PlayState.PAUSED, state());
		// the data change closes the alert
		assertTrue(alert.isFinishing());

		RecordWriter.getInstance(app).resume();
		idle();
		tap(open().get(), R.id.stop);
		assertEquals(PlayState.STOPPED, state());
	}

	@Test
	public void alertClosesAtOnceWithoutARunningTaskOrCycle() throws Exception {
		assertTrue(open().get().isFinishing());
		RecordWriter.getInstance(app).startRecording(1);
		idle();
		assertTrue(open().get().isFinishing());
	}
}
