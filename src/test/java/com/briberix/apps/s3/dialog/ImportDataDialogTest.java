/*
 * Drives the import dialog of the settings screen end to end under Robolectric: data is written
 * out through the export dialog, the database is then changed, and the file's row is tapped in the
 * import list. snapshot() reads every row of the four provider tables into one string, so a test
 * can compare the whole data set before and after an import. A receiver registered in setUp
 * collects "local.action.RESTART" broadcasts; the tests expect one after a good import and none
 * after a failed one.
 */
package com.briberix.apps.s3.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.SettingsActivity;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportDataDialogTest {

	/**
	 * The tables snapshot() reads, in this order; the "--" line it writes after each table keeps
	 * rows of neighbouring tables from running together in the string.
	 */
	private static final Uri[] TABLES = {DbTables.CategoryColumns.CONTENT_URI,
			DbTables.GroupColumns.CONTENT_URI, DbTables.TaskColumns.CONTENT_URI,
			DbTables.ItemColumns.CONTENT_URI};

	private Context app;
	/**
	 * Filled by the receiver in setUp, one entry per restart broadcast sent during a test.
	 */
	private final List<Intent> restarts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Storage is marked mounted and the write permission is granted so the export and import
		// dialogs can list and write files.
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// AsyncTask work then runs on the calling thread, so once the main looper idles the export
		// or import has finished and its toast is shown.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				restarts.add(intent);
			}
		}, new IntentFilter("local.action.RESTART"));
	}

	/** Settings › Database › the given row, then the dialog it starts. */
	private static DialogActivity openFromSettings(int row) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(row).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Clicks the first view whose text contains the given string; found.get(0) throws when no view
	 * does. Idling the looper afterwards lets the work the click posts run.
	 */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Exports through the export dialog into the storage root and returns the file. */
	private static File export(int button) {
		DialogActivity dialog = openFromSettings(R.id.export_data);
		clickText(dialog.getWindow().getDecorView(), dialog.getString(button));
		// The single-file assert relies on the storage root being empty when the test begins, so
		// the one file found is the one the dialog just wrote.
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	/** Taps the row of the file in the import dialog's list. */
	private static DialogActivity importFile(File file) {
		DialogActivity dialog = openFromSettings(R.id.import_data);
		ListView list = (ListView) dialog.findViewById(R.id.select_list);
		// Only a row whose label equals the file name is clicked; if none matches, nothing is
		// tapped and the later asserts fail.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (file.getName().equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
				row.findViewById(R.id.background).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Every row of the four tables, read back through the provider. */
	private String snapshot() {
		StringBuilder sb = new StringBuilder();
		for (Uri uri : TABLES) {
			// Sorting by _id fixes the row order, so two snapshots of the same data compare equal.
			Cursor c = app.getContentResolver().query(uri, null, null, null, "_id");
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(c.getString(i)).append('|');
				}
				sb.append('\n');
			}
			c.close();
			sb.append("--\n");
		}
		return sb.toString();
	}

	private void recordWithMemo() throws Exception {
		// One hour of task 2 starting three hours ago, so it ends two hours before now.
		long begin = System.currentTimeMillis() - 3 * 3600000L;
		RecordWriter.getInstance(app).start(2, begin, begin + 3600000L);
		ContentValues memo = new ContentValues();
		// A null selection sets the memo on every item row; its comma and line break make the CSV
		// round trip carry text that has to survive quoting.
		memo.put("i_memo", "words, grammar\nand listening");
		app.getContentResolver().update(DbTables.ItemColumns.CONTENT_URI, memo, null, null);
	}

	@Test
	public void csvRoundTripGivesBackTheSameData() throws Exception {
		recordWithMemo();
		File csv = export(R.string.dialog_export_csv);
		String exported = snapshot();

		// The data is emptied first, so the later equality can only come from the import and not
		// from rows left in place.
		GroupManager.getInstance(app).deleteAll();
		assertNotEquals(exported, snapshot());

		DialogActivity dialog = importFile(csv);
		assertEquals(exported, snapshot());
		assertEquals(app.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, restarts.size());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void databaseFileImportReplacesTheDatabase() throws Exception {
		// The database is exported before the extra record is written, so the import has to bring
		// back the older state and drop that record.
		File db = export(R.string.dialog_export_db);
		String exported = snapshot();

		recordWithMemo();
		assertNotEquals(exported, snapshot());

		DialogActivity dialog = importFile(db);
		assertEquals(exported, snapshot());
		assertEquals(app.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, restarts.size());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void databaseFileThatCannotBeReadFails() throws Exception {
		File db = new File(Environment.getExternalStorageDirectory(), "old.db");
		// An empty old.db is created only so that it shows as a row in the import list; deleting
		// it before the tap leaves the import nothing to read.
		Files.write(db.toPath(), new byte[0]);
		String before = snapshot();
		DialogActivity dialog = openFromSettings(R.id.import_data);
		// Takes the list's first row as the old.db row.
		View row = ((ListView) dialog.findViewById(R.id.select_list)).getChildAt(0);
		db.delete();
		row.findViewById(R.id.background).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.import_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(0, restarts.size());
		// The unchanged snapshot and zero restarts show that a failed read leaves the current
		// database as it was.
		assertEquals(before, snapshot());
	}

	@Test
	public void malformedCsvIsRejectedAndTheDataKept() throws Exception {
		String before = snapshot();
		File csv = new File(Environment.getExternalStorageDirectory(), "bad.csv");
		Files.write(csv.toPath(), ("V,S3,1_0_0_G,6,2020-01-01 00:00:00\n"
				+ "C,1,Study,1\n"
				+ "T,1,Korean,0,0,0,0,1,0,ff000000\n").getBytes(StandardCharsets.UTF_8));

		DialogActivity dialog = importFile(csv);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message gives the line number and record type, then the expected and actual item
		// counts.
		assertEquals("3: [T] it must have 11 items but 10", shadowOf(alert).getMessage().toString());
		// The alert is confirmed before the fail toast, the finishing dialog and the untouched
		// data are checked.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.import_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(0, restarts.size());
		assertEquals(before, snapshot());
	}
}
