/*
 * Tests the auto-backup alarm receiver. Setup records a past session so the database holds data,
 * makes a backup folder on external storage and configures daily backups of both kinds into it.
 * The first test relies on that configuration having scheduled an alarm: it fires the alarm, runs
 * the main looper, and checks for one timestamped .csv file, one .db file and a fresh
 * last-triggered time. The second test calls the receiver directly with another action and checks
 * that nothing is written or recorded.
 */
package com.briberix.apps.s3.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.setting.AutoBackupManager;
import com.briberix.apps.s3.setting.BackupCycle;
import com.briberix.apps.s3.setting.BackupType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTriggeredTest {

	private Context app;
	private File backupDir;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		// The app has been used: its database exists and holds a record.
		long begin = System.currentTimeMillis() - 7200000L;
		// The session starts two hours ago and ends one hour later, so it is finished before the
		// backup runs: begin = now - 7,200,000 ms and end = begin + 3,600,000 ms.
		RecordWriter.getInstance(app).start(1, begin, begin + 3600000L);
		backupDir = new File(Environment.getExternalStorageDirectory(), "backup");
		backupDir.mkdirs();
		AutoBackupManager.getInstance(app).configure(BackupType.BOTH, BackupCycle.EVERY_DAY,
				backupDir.getAbsolutePath());
	}

	@Test
	public void theAlarmWritesBothBackupFiles() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// Takes the first scheduled alarm, so configure must have scheduled at least one.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Runs the work queued on the main looper before the folder is read.
		shadowOf(Looper.getMainLooper()).idle();

		// One of each; the two names may differ in their second.
		String[] names = backupDir.list();
		// Sorts on the text from the first dot onward, so ".csv" comes before ".db" ('c' < 'd')
		// whatever the timestamps are.
		Arrays.sort(names, (a, b) -> a.substring(a.indexOf('.')).compareTo(b.substring(b.indexOf('.'))));
		assertEquals(2, names.length);
		assertTrue(names[0], names[0].matches("S3_AUTO_\\d{8}_\\d{6}\\.csv"));
		assertTrue(names[1], names[1].matches("S3_AUTO_\\d{8}_\\d{6}\\.db"));
		// before is read just ahead of firing, so a stored time of at least before can only have
		// been set by this alarm.
		assertTrue(AppPrefs.getInstance(app).getLastAutoBackupTriggeredTime() >= before);
	}

	@Test
	public void otherActionsAreIgnored() {
		new AutoBackupTriggered().onReceive(app, new Intent("briberix.action.ALARM_TRIGGERED"));
		// The action here is the alarm action, not the backup one, so the folder stays empty and
		// the stored time keeps its default of 0.
		assertArrayEquals(new String[0], backupDir.list());
		assertEquals(0, AppPrefs.getInstance(app).getLastAutoBackupTriggeredTime());
	}
}
