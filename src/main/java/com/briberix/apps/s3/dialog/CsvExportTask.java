/*
 * Exports the app's data as CSV off the UI thread and reports the outcome to its ExportDialog.
 * doInBackground writes to the first file argument through CsvBackup and turns an IOException into
 * false. onPostExecute then runs on the UI thread and passes the Boolean to showCsvExportResult.
 */
package com.briberix.apps.s3.dialog;

import android.os.AsyncTask;

import com.briberix.apps.s3.setting.CsvBackup;

import java.io.File;
import java.io.IOException;

class CsvExportTask extends AsyncTask<File, Object, Boolean> {

	final ExportDialog dialog;

	CsvExportTask(ExportDialog dialog) {
		this.dialog = dialog;
	}

	protected Boolean writeCsv(File... args) {
		try {
			CsvBackup exporter = new CsvBackup(dialog.getContext());
			// Only the first argument is used, so execute must be given at least one file.
			File dest = args[0];
			exporter.exportCsv(dest);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	protected void onExportResult(Boolean success) {
		dialog.showCsvExportResult(success);
	}

	@Override
	protected Boolean doInBackground(File... args) {
		return writeCsv(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onExportResult(success);
	}
}
