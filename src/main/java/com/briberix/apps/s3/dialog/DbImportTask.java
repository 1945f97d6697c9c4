/*
 * Runs a database-file import on a background thread and reports true or false to the owning
 * ImportDataDialog when the task finishes on the main thread.
 */
package com.briberix.apps.s3.dialog;

import android.os.AsyncTask;

import com.briberix.apps.s3.setting.DatabaseTransfer;

import java.io.File;
import java.io.IOException;

class DbImportTask extends AsyncTask {
    final ImportDataDialog owner;

    DbImportTask(ImportDataDialog owner) {
        this.owner = owner;
    }

    protected Boolean importInBackground(File... files) {
        try {
            File file = files[0];
            new DatabaseTransfer(this.owner.getContext()).importDatabase(file);
        } catch (IOException exception) {
            return false;
        }
        return true;
    }

    protected void finishImport(Boolean result) {
        owner.onImportDone(result.booleanValue());
    }

    protected Object doInBackground(Object[] params) {
        return importInBackground((File[]) params);
    }

    protected void onPostExecute(Object result) {
        finishImport((Boolean) result);
    }

}
