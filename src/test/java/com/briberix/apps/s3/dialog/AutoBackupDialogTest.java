/*
 * Drives the auto-backup dialog opened from SettingsActivity and checks what its OK button leaves
 * in AutoBackupManager, AppPrefs and AlarmManager. One test selects both backup targets, a weekly
 * cycle and a folder picked through a folder chooser, and expects a repeating RTC_WAKEUP alarm.
 * The other unchecks the only target and expects the alarm gone and the settings cleared. Activity
 * results are passed between activities by hand.
 */
package com.briberix.apps.s3.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.press;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.SettingsActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.setting.AutoBackupManager;
import com.briberix.apps.s3.setting.BackupCycle;
import com.briberix.apps.s3.setting.BackupType;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupDialogTest {

	private Context app;
	private File root;
	private File backupDir;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		// External storage is mounted and write permission granted before any backup code looks at
		// the storage root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		root = Environment.getExternalStorageDirectory();
		backupDir = new File(root, "backup");
		// setUp creates this one folder under the root, and the chooser test picks it as the first
		// row.
		backupDir.mkdirs();
	}

	private static DialogActivity openAutoBackupDialog() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Settings starts the dialog by intent; that intent is replayed into a new DialogActivity,
		// and the main looper is idled so its setup work runs.
		settings.findViewById(R.id.auto_backup).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void configuresTypeCycleAndFolderAndArmsTheAlarm() {
		// Points the stored folder at a path that is never created.
		AppPrefs.getInstance(app).setAutoBackupPath(new File(root, "gone").getAbsolutePath());
		DialogActivity dialog = openAutoBackupDialog();
		dialog.findViewById(R.id.sqlite_db).performClick();
		dialog.findViewById(R.id.csv).performClick();
		dialog.findViewById(R.id.every_week).performClick();

		// The folder chooser starts at the storage root, since the stored folder is gone.
		dialog.findViewById(R.id.auto_backup_path).performClick();
		ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
		// The folder chooser is requested with request code 4.
		assertEquals(4, request.requestCode);
		DialogActivity chooser = Robolectric.buildActivity(DialogActivity.class, request.intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(root.getAbsolutePath(),
				((TextView) chooser.findViewById(R.id.path)).getText().toString());
		ListView list = (ListView) chooser.findViewById(R.id.select_list);
		// The first row is expected to be backupDir; clicking its background selects it before OK.
		list.getChildAt(0).findViewById(R.id.background).performClick();
		press(chooser, android.R.string.ok);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// Robolectric does not deliver results between activities, so the chooser's result intent
		// is handed to the dialog here.
		shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK,
				shadowOf(chooser).getResultIntent());
		assertEquals(backupDir.getAbsolutePath(),
				((TextView) dialog.findViewById(R.id.auto_backup_path)).getText().toString());
		press(dialog, android.R.string.ok);

		AutoBackupManager manager = AutoBackupManager.getInstance(app);
		assertEquals(backupDir.getAbsolutePath(), manager.getDirectory());
		// The summary lists the chosen targets, then the cycle label.
		assertEquals("DB, CSV - " + app.getString(R.string.every_week), manager.getSummary());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Weekly cycle: 7 × INTERVAL_DAY, which is 604800000 ms.
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals("briberix.action.AUTO_BACKUP_TRIGGERED",
				shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void uncheckingBothTargetsCancelsTheAlarm() {
		// Starts from a daily CSV backup with one alarm set, plus a nonzero last-trigger time that
		// the cancel should clear.
		AutoBackupManager.getInstance(app).configure(BackupType.CSV, BackupCycle.EVERY_DAY,
				backupDir.getAbsolutePath());
		AppPrefs.getInstance(app).setLastAutoBackupTriggeredTime(System.currentTimeMillis());
		assertEquals(1, alarms().size());

		DialogActivity dialog = openAutoBackupDialog();
		assertTrue(dialog.findViewById(R.id.every_day).isEnabled());
		// Unchecking CSV leaves no target, which disables the cycle and folder controls.
		dialog.findViewById(R.id.csv).performClick();
		assertFalse(dialog.findViewById(R.id.every_day).isEnabled());
		assertFalse(dialog.findViewById(R.id.auto_backup_path).isEnabled());
		press(dialog, android.R.string.ok);

		// OK then cancels the alarm, shows the none summary and resets the last-trigger time to 0.
		assertEquals(0, alarms().size());
		assertEquals(app.getString(R.string.none), AutoBackupManager.getInstance(app).getSummary());
		assertEquals(0, AppPrefs.getInstance(app).getLastAutoBackupTriggeredTime());
	}
}
