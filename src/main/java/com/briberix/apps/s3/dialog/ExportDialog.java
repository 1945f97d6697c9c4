/*
 * Export dialog built on the file browser, listing only directories. The positive button exports
 * the database and the neutral button exports CSV into the directory being browsed. Each button
 * logs an analytics event, shows the progress dialog and starts a background task with a new file
 * named after the current time. That task later calls the matching show...Result method, which
 * dismisses the progress, shows a toast and closes the activity. Both buttons return false, so the
 * dialog stays up until that callback arrives.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.sc.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExportDialog extends FileBrowserDialog {

	public ExportDialog(Context context, Intent intent) {
		super(context, intent);
		// With files hidden, the list holds only the parent link and directories.
		showFiles = false;
	}

	void showDbExportResult(boolean success) {
		// Runs on the UI thread, called from DbExportTask.onPostExecute.
		dismissProgress();
		if (success) {
			showToast(R.string.export_success);
		}
		else {
			showToast(R.string.export_fail);
		}
		closeActivity();
	}

	void showCsvExportResult(boolean success) {
		// Runs on the UI thread, called from CsvExportTask.onPostExecute.
		dismissProgress();
		if (success) {
			showToast(R.string.export_success);
		}
		else {
			showToast(R.string.export_fail);
		}
		closeActivity();
	}

	private void exportDb() {
		showExportProgress();
		File dest = createDbFile();
		new DbExportTask(this).execute(dest);
	}

	private void exportCsv() {
		showExportProgress();
		File dest = createCsvFile();
		new CsvExportTask(this).execute(dest);
	}

	private File createDbFile() {
		String filename = dbFileName();
		// currentDir is the directory the user has browsed to, so the file is created there.
		return new File(currentDir, filename);
	}

	private File createCsvFile() {
		String filename = csvFileName();
		return new File(currentDir, filename);
	}

	private String dbFileName() {
		return baseFileName() + ".db";
	}

	private String csvFileName() {
		return baseFileName() + ".csv";
	}

	private String baseFileName() {
		// Timestamp down to the second, formatted with Locale.US so the digits do not depend on
		// the device locale; two exports in the same second get the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US);
		return "S3_" + format.format(Calendar.getInstance().getTime());
	}

	@Override
	public int getLayoutId() {
		return R.layout.alert_dialog_export_data;
	}

	@Override
	public boolean doNeutralAction() {
		// The casts need the context to be an Activity and the Application to be the Analytics
		// class; otherwise they throw.
		Analytics app = (Analytics) ((Activity) getContext()).getApplication();
		Tracker hitTracker = app.getTracker();
		hitTracker.send(new HitBuilders.EventBuilder()
				.setCategory("settings")
				.setAction("csv_export")
				.build());
		exportCsv();
		return false; // keep open - closed when the export finishes
	}

	@Override
	public boolean doPositiveAction() {
		Analytics app = (Analytics) ((Activity) getContext()).getApplication();
		Tracker hitTracker = app.getTracker();
		hitTracker.send(new HitBuilders.EventBuilder()
				.setCategory("settings")
				.setAction("db_export")
				.build());
		exportDb();
		return false; // keep open - closed when the export finishes
	}
}
