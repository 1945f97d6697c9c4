/*
 * Lets the user pick a backup file and imports it. A chosen CSV or database file is logged as an
 * analytics event and a progress indicator is shown. A CsvImportTask or DbImportTask then runs the
 * import and calls back into its own onImportDone overload. On success the content provider
 * reloads its database, the category cache refreshes and a local restart broadcast is sent, in
 * that order, before the dialog closes. A CSV format error instead shows an alert with the
 * parser's message, and the dialog closes once that alert is acknowledged.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.db.Provider;
import com.briberix.apps.s3.setting.CsvFormatException;
import com.briberix.apps.sc.R;

import java.io.File;

public class ImportDataDialog extends FileBrowserDialog {

    public ImportDataDialog(Context context, Intent intent) {
        super(context, intent);
        showFiles = true;
    }

    void onImportDone(Exception exception) {
        dismissProgress();
        if (exception == null) {
            showToast(R.string.import_success);
            reloadAfterImport();
            closeActivity();
            return;
        }
        if (exception instanceof CsvFormatException) {
            // The activity stays open here; ImportFailListener closes it after the alert's OK.
            showParseError(exception);
        } else {
            showToast(R.string.import_fail);
            closeActivity();
        }
    }

    void onImportDone(boolean result) {
        dismissProgress();
        if (result) {
            showToast(R.string.import_success);
            reloadAfterImport();
        } else
            showToast(R.string.import_fail);
        // Unlike the CSV overload, this one closes in every case.
        closeActivity();
    }
    
    
    private void showParseError(Exception ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Parsing error");
        builder.setMessage(ex.getMessage());
        builder.setPositiveButton(android.R.string.ok, new ImportFailListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void reloadAfterImport() {
        reloadProvider();
        reloadData();
        broadcastRestart();
    }

    private void reloadProvider() {
        // The provider's authority is taken to equal the package name.
        String authority = getContext().getPackageName();
        ContentProviderClient client = getContext().getContentResolver()
                .acquireContentProviderClient(authority);
        // getLocalContentProvider returns the object only when the provider runs in this process;
        // the client is released after the reload.
        Provider provider = (Provider) client.getLocalContentProvider();
        provider.reloadDatabase();
        client.release();
    }

    private void reloadData() {
        CategoryCache.getInstance(this.getContext()).refresh();
    }

    private void broadcastRestart() {
        // Sent through LocalBroadcastManager, so only receivers inside this app get it.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent("local.action.RESTART"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_import_data;
    }

    @Override
    protected void onDbFileSelected(File file) {
        Tracker tracker = ((Analytics) ((Activity) getContext()).getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("settings")
                        .setAction("db_import")
                        .build()
        );
        showImportProgress();
        // The file goes in as the task's varargs; only the first element is read.
        new DbImportTask(this).execute(new File[]{file});
    }

    @Override
    protected void onCsvFileSelected(File file) {
        Tracker tracker = ((Analytics) ((Activity) getContext()).getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("settings")
                        .setAction("csv_import")
                        .build()
        );
        showImportProgress();
        new CsvImportTask(this).execute(new File[]{file});
    }
}
