/*
 * Runs the database section of the settings screen, with import, export, initialise and automatic
 * backup rows. The constructor samples the external storage state once, and that state decides
 * which rows are enabled. Import needs storage that is at least readable, export and auto backup
 * need it writable, and initialise is bound with no state flag. Taps on initialise are logged to
 * the analytics tracker and open its dialog directly. The other three rows first need the write
 * external storage permission and, once it is granted, open a DialogActivity chosen by an extra
 * id. Rows are bound only when refresh is called.
 */
package com.briberix.apps.s3.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.sc.R;

public class DatabaseSettings extends SettingItemBinder
        implements View.OnClickListener {
    private View databaseView;
    private View importView;
    private View exportView;
    private View initView;
    private View autoBackupView;

    /**
     * Both flags stay false unless initStorageState finds the media mounted, and they are not
     * updated later, so a mount change after construction shows only in a new instance.
     */
    private boolean storageAvailable = false;
    private boolean storageWritable = false;

    public DatabaseSettings(Context context) {
        super(context);
        initStorageState();
        bindViews();
        showTitle();
    }

    /**
     * Checks to see if can use the external storage.
     */
    private void initStorageState() {
        String state = Environment.getExternalStorageState();
        // Example: a read-only mount gives available true and writable false, which enables import
        // but disables export and auto backup.
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                storageWritable = true;
                storageAvailable = true;
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                storageAvailable = true;
                storageWritable = false;
                break;
            default:
                storageWritable = false;
                storageAvailable = false;
        }
    }

    private void bindViews() {
        Activity activity = getActivity();

        databaseView = activity.findViewById(R.id.database);
        importView = databaseView.findViewById(R.id.import_data);
        importView.setOnClickListener(this);
        exportView = databaseView.findViewById(R.id.export_data);
        exportView.setOnClickListener(this);
        initView = databaseView.findViewById(R.id.init_data);
        initView.setOnClickListener(this);
        autoBackupView = databaseView.findViewById(R.id.auto_backup);
        autoBackupView.setOnClickListener(this);
    }

    private void showTitle() {
        bindSection(databaseView, R.string.database);
    }

    private void updateViews() {
        showImport();
        showExport();
        showInit();
        showAutoBackup();
    }

    private void showImport() {
        bindStringMoreItem(importView, R.string.import_data, R.string.import_data_summary,
                storageAvailable);
    }

    private void showExport() {
        // Requires both flags, so a read-only mount leaves export disabled.
        boolean writable = storageAvailable && storageWritable;
        bindStringMoreItem(exportView, R.string.export_data, R.string.export_data_summary,
                writable);
    }

    private void showInit() {
        bindMoreItem(initView, R.string.init_data);
    }

    private void showAutoBackup() {
        // The summary is fetched from the AutoBackupManager singleton each time the row is bound.
        String summary = autoBackupSummary();
        boolean writable = storageAvailable && storageWritable;
        bindTextItemWithState(autoBackupView, R.string.auto_backup, summary, writable);
    }

    private String autoBackupSummary() {
        AutoBackupManager manager = AutoBackupManager.getInstance(getContext());
        return manager.getSummary();
    }

    private void openImportDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 24);
        getActivity().startActivity(intent);
    }

    private void openExportDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 25);
        getActivity().startActivity(intent);
    }

    private void openInitDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 28);
        getActivity().startActivity(intent);
    }

    private void openAutoBackupDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 29);
        getActivity().startActivity(intent);
    }

    public void refresh() {
        updateViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handled before the permission check, so initialising never asks for storage
            // permission; the return keeps it out of the second switch, which has no case for it
            // and would throw.
            case R.id.init_data:
                ((Analytics) getActivity().getApplication())
                        .getTracker()
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("settings")
                                .setAction("db_init")
                                .build());

                openInitDialog();
                return;
        }

        // Without the permission, the system request is shown and the tap is dropped; the user has
        // to tap the row again after granting it for the dialog to open.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
            return;
        }

        switch (v.getId()) {
            case R.id.import_data:
                openImportDialog();
                break;

            case R.id.export_data:
                openExportDialog();
                break;

            case R.id.auto_backup:
                openAutoBackupDialog();
                break;

            default:
                // Only reached after the permission check, for a view other than the four rows
                // this listener was attached to.
                throw new IllegalArgumentException("no OnClick handler for the view: " + v);
        }
    }
}
