package com.briberix.apps.s3.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.press;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.SettingsActivity;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportDialogTest {

	private File backupDir;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		backupDir = new File(Environment.getExternalStorageDirectory(), "backup");
		backupDir.mkdirs();
	}

	/** Settings › Database › export, then the row of the "backup" folder. */
	private DialogActivity openExportInBackupDir() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.export_data).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) dialog.findViewById(R.id.select_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if ("backup".equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
				row.findViewById(R.id.background).performClick();
			}
		}
		assertEquals(backupDir.getAbsolutePath(),
				((TextView) dialog.findViewById(R.id.path)).getText().toString());
		return dialog;
	}

	private File onlyFileIn(File dir) {
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void exportsTheDatabaseFile() throws Exception {
		DialogActivity dialog = openExportInBackupDir();
		press(dialog, R.string.dialog_export_db);

		File exported = onlyFileIn(backupDir);
		assertTrue(exported.getName().matches("S3_\\d{8}_\\d{6}\\.db"));
		assertArrayEquals(Files.readAllBytes(dialog.getDatabasePath("sc.db").toPath()),
				Files.readAllBytes(exported.toPath()));
		assertEquals(dialog.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void exportsCsv() throws Exception {
		DialogActivity dialog = openExportInBackupDir();
		press(dialog, R.string.dialog_export_csv);

		File exported = onlyFileIn(backupDir);
		assertTrue(exported.getName().matches("S3_\\d{8}_\\d{6}\\.csv"));
		String csv = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv.startsWith("\uFEFF# PLEASE DO NOT EDIT"));
		assertTrue(csv.contains("\nV," + dialog.getString(R.string.app_name) + ",1_0_0_G,6,"));
		assertTrue(csv.contains("\nC,1," + dialog.getString(R.string.cat_study) + ",1\n"));
		assertTrue(csv.contains("\nG,1," + dialog.getString(R.string.group_language) + ",0,"));
		assertTrue(csv.contains("\nT,1," + dialog.getString(R.string.task_korean) + ",3600000,36000000,0,0,1,0,"));
		assertEquals(dialog.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportIntoAFolderThatIsGoneFails() {
		DialogActivity dialog = openExportInBackupDir();
		backupDir.delete();
		press(dialog, R.string.dialog_export_db);

		assertFalse(backupDir.exists());
		assertEquals(dialog.getString(R.string.export_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}
}
