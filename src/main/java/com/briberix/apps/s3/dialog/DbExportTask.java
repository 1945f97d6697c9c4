/*
 * Exports the database file off the UI thread and reports the outcome to its ExportDialog.
 * doInBackground copies to the first file argument through DatabaseTransfer and turns an
 * IOException into false. onPostExecute then runs on the UI thread and passes the Boolean to
 * showDbExportResult.
 */
package com.briberix.apps.s3.dialog;

import android.os.AsyncTask;

import com.briberix.apps.s3.setting.DatabaseTransfer;

import java.io.File;
import java.io.IOException;

class DbExportTask extends AsyncTask<File, Object, Boolean> {

	final ExportDialog dialog;

	DbExportTask(ExportDialog dialog) {
		this.dialog = dialog;
	}

	protected Boolean writeDb(File... args) {
		try {
			DatabaseTransfer exporter = new DatabaseTransfer(dialog.getContext());
			// Only the first argument is used, so execute must be given at least one file.
			File dest = args[0];
			exporter.exportDatabase(dest);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	protected void onExportResult(Boolean success) {
		dialog.showDbExportResult(success);
	}

	@Override
	protected Boolean doInBackground(File... args) {
		return writeDb(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onExportResult(success);
	}
}
