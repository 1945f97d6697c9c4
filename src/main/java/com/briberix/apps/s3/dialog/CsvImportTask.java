/*
 * Runs a CSV import on a background thread and hands the outcome to the owning ImportDataDialog on
 * the main thread; a null result means success, otherwise the caught exception is passed on.
 */
package com.briberix.apps.s3.dialog;

import android.os.AsyncTask;

import com.briberix.apps.s3.setting.CsvBackup;

import java.io.File;

class CsvImportTask extends AsyncTask {
    final ImportDataDialog owner;

    CsvImportTask(ImportDataDialog owner) {
        this.owner = owner;
    }

    protected Exception importInBackground(File... files) {
        Exception exception;
        try {
            // Only the first file is imported.
            File file = files[0];
            new CsvBackup(this.owner.getContext()).importCsv(file);
            exception = null;
        } catch (Exception ex) {
            // Every exception is returned rather than thrown, so the dialog can handle
            // CsvFormatException apart from other failures.
            exception = ex;
        }
        return exception;
    }

    protected void finishImport(Exception exception) {
        owner.onImportDone(exception);
    }

    protected Object doInBackground(Object[] params) {
        return importInBackground((File[]) params);
    }

    protected void onPostExecute(Object result) {
        finishImport((Exception) result);
    }

}
