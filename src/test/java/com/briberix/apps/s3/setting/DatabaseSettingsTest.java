/*
 * Tests the database rows of the settings screen. With write permission granted, each row opens
 * DialogActivity with its own dialog id. Without the permission, export asks for it with request
 * code 3 and shows a toast if refused, while init_data opens its dialog at once. On read-only
 * storage, export and auto-backup are disabled while import and init stay enabled. setUp resets
 * singletons and mounts storage writable, and one test overrides that before it starts the screen.
 */
package com.briberix.apps.s3.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSettingsTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static SettingsActivity startSettings() {
		// setup() takes the activity through create, start and resume, and the idle runs any
		// posted work before the rows are clicked.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void grantedStorageOpensImportExportAndAutoBackupDialogs() {
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingsActivity activity = startSettings();
		// The two arrays pair by index: import 24, export 25, auto backup 29, init 28.
		int[] rows = {R.id.import_data, R.id.export_data, R.id.auto_backup, R.id.init_data};
		int[] dialogs = {24, 25, 29, 28};
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			// Consuming each started intent keeps the next iteration from reading an earlier one.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(dialogs[i], next.getIntExtra("extra_dialog_id", 0));
		}
	}

	@Test
	public void deniedStorageAsksForPermissionAndToastsOnRefusal() {
		SettingsActivity activity = startSettings();
		// This test grants no permission, so export has to ask for it first.
		activity.findViewById(R.id.export_data).performClick();
		// The system's permission screen opens instead of the export dialog.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(activity).getNextStartedActivity().getAction());
		// Nothing else starts, so the export dialog waits on the answer.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(3, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// Simulates the user refusing, with the same request code 3 that was asked.
		activity.onRequestPermissionsResult(3, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());

		// init_data does not wait on the permission.
		activity.findViewById(R.id.init_data).performClick();
		assertEquals(28, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_dialog_id", 0));
	}

	@Test
	public void readOnlyStorageEnablesOnlyImport() {
		// This is set before startSettings, so the screen is built on read-only storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		SettingsActivity activity = startSettings();
		assertTrue(activity.findViewById(R.id.import_data).isEnabled());
		assertFalse(activity.findViewById(R.id.export_data).isEnabled());
		assertFalse(activity.findViewById(R.id.auto_backup).isEnabled());
		assertTrue(activity.findViewById(R.id.init_data).isEnabled());
	}
}
