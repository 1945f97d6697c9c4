/*
 * Checks the ongoing notification with id 777 that follows the recording state: its texts and
 * actions while a task runs, the pause and stop actions it sends, how NotificationSetting's mode
 * shows or hides it, and what happens when the running record's task is gone. Records are made
 * through RecordWriter, and idle() runs before the notification is read so that its update has
 * been posted. Singletons are reset before and after each test.
 */
package com.briberix.apps.s3.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.setting.NotificationSetting;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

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


	private Notification ongoing() {
		// Returns null when no notification with id 777 is posted, which the tests use to check
		// that it was removed.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(777);
	}

	private static Intent savedIntent(PendingIntent pendingIntent) {
		return shadowOf(pendingIntent).getSavedIntent();
	}

	// job 31
	@Test
	public void ongoingNotificationShowsTheRunningTaskAndDrivesIt() throws Exception {
		long now = System.currentTimeMillis();
		// an earlier record: the notification must show the running one, not the earliest
		RecordWriter.getInstance(app).start(2, now - 7200000L, now - 3600000L);
		RecordWriter.getInstance(app).startRecording(1);
		idle();

		Notification n = ongoing();
		assertEquals("Korean", n.extras.getString(Notification.EXTRA_TITLE));
		String study = CategoryCache.getInstance(app).findByType(CategoryType.STUDY).getName();
		assertEquals("Language (" + study + ")", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification time is the begin of the running record, the one
		// RecordManager.getLast() returns, not that of the earlier record.
		assertEquals(RecordManager.getInstance(app).getLast().getBegin(), n.when);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent open = savedIntent(n.contentIntent);
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("extra_is_called_from_notification", false));
		assertEquals(app.getString(R.string.stop), n.actions[0].title);
		assertEquals("com.briberix.apps.sc.action.STOP", savedIntent(n.actions[0].actionIntent).getAction());
		assertEquals(app.getString(R.string.pause), n.actions[1].title);
		Intent pause = savedIntent(n.actions[1].actionIntent);
		assertEquals("com.briberix.apps.sc.action.PAUSE", pause.getAction());
		// The pause action carries is_silent, so sending it changes the state without opening a
		// screen, as the null next activity below checks.
		assertTrue(pause.getBooleanExtra("is_silent", false));

		// PendingIntent.send() delivers the action as a tap on the button would.
		n.actions[1].actionIntent.send();
		idle();
		assertEquals(PlayState.PAUSED, RecordManager.getInstance(app).getState());
		assertNull(shadowOf(app).getNextStartedActivity());
		n = ongoing();
		// While paused, the second action turns into replay.
		assertEquals(app.getString(R.string.replay), n.actions[1].title);

		n.actions[0].actionIntent.send();
		idle();
		assertEquals(PlayState.STOPPED, RecordManager.getInstance(app).getState());
		assertNull(ongoing());
	}

	@Test
	public void notificationFollowsTheMode() throws Exception {
		NotificationSetting setting = NotificationSetting.getInstance(app);
		RecordWriter.getInstance(app).startRecording(7);
		idle();
		assertEquals("Sleep", ongoing().extras.getString(Notification.EXTRA_TITLE));

		// While a task runs, modes 1 and 0 hide the notification and mode 2 shows it again.
		setting.setMode(1);
		assertNull(ongoing());
		setting.setMode(2);
		assertNotNull(ongoing());
		setting.setMode(0);
		assertNull(ongoing());

		RecordWriter.getInstance(app).stop();
		idle();
		// With nothing running, mode 4 shows the app name and motto with no actions, and mode 3
		// shows nothing.
		setting.setMode(4);
		assertEquals(app.getString(R.string.app_name), ongoing().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.moto), ongoing().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, ongoing().actions == null ? 0 : ongoing().actions.length);
		setting.setMode(3);
		assertNull(ongoing());
	}

	@Test
	public void aRunningRecordWhoseTaskIsGoneShowsNoTask() throws Exception {
		RecordWriter.getInstance(app).startRecording(1);
		idle();
		// a database holding a running record of a task that is no longer there, read afresh
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sc.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The task row is deleted straight in SQLite, past the provider, and Singletons.reset()
		// then drops the held state, so refresh() reads a running record whose task no longer
		// exists.
		db.delete("tasks", "_id == 1", null);
		db.close();
		Singletons.reset();

		NotificationHelper.getInstance(app).refresh();
		// With no task to show, no running-record notification is posted, yet mode 4 still brings
		// up the app-name one.
		assertNull(ongoing());
		NotificationSetting.getInstance(app).setMode(4);
		assertEquals(app.getString(R.string.app_name), ongoing().extras.getString(Notification.EXTRA_TITLE));
	}
}
