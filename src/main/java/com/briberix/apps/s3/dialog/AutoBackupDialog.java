/*
 * Edits the automatic backup settings: which targets to back up, how often, and the directory. The
 * constructor loads the stored type, cycle and path from AutoBackupManager into fields. setupView
 * shows them in two check boxes, a radio group and a path label. Tapping the label starts
 * DialogActivity to pick a folder, and the chosen path comes back through onActivityResult. The
 * positive action reads the boxes and radios back into the fields and passes all three values to
 * AutoBackupManager.configure; with no target checked, the cycle radios and path label are
 * disabled.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.setting.AutoBackupManager;
import com.briberix.apps.s3.setting.BackupCycle;
import com.briberix.apps.s3.setting.BackupType;
import com.briberix.apps.sc.R;

public class AutoBackupDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_auto_backup;
    }

    private AutoBackupManager backupManager;

    private TextView pathText;

    private CheckBox sqliteCheck;

    private CheckBox csvCheck;

    private RadioButton dailyRadio;

    private RadioButton weeklyRadio;

    private RadioButton monthlyRadio;

    /**
     * Working copies of the settings; only saveSettings writes them back.
     */
    private BackupType backupTarget;

    private BackupCycle backupCycle;

    private String backupPath;

    public AutoBackupDialog(Context context, Intent intent) {
        super(context, intent);
        // Loading in the constructor sets the fields before setupView binds the views.
        this.loadSettings();
    }

    private void loadSettings() {
        this.backupManager = AutoBackupManager.getInstance(this.getContext());
        this.backupTarget = this.backupManager.getType();
        this.backupCycle = this.backupManager.getCycle();
        this.backupPath = this.backupManager.getDirectory();
    }

    private void bindViews(View view) {
        this.sqliteCheck = (CheckBox) view.findViewById(R.id.sqlite_db);
        // BOTH checks both boxes.
        this.sqliteCheck.setChecked(this.backupTarget == BackupType.SQLITE_DB || this.backupTarget == BackupType.BOTH);
        this.sqliteCheck.setOnCheckedChangeListener(this);
        this.csvCheck = (CheckBox) view.findViewById(R.id.csv);
        this.csvCheck.setChecked(this.backupTarget == BackupType.CSV || this.backupTarget == BackupType.BOTH);
        this.csvCheck.setOnCheckedChangeListener(this);
        this.dailyRadio = (RadioButton) view.findViewById(R.id.every_day);
        this.weeklyRadio = (RadioButton) view.findViewById(R.id.every_week);
        this.monthlyRadio = (RadioButton) view.findViewById(R.id.every_month);
        ((RadioGroup) view.findViewById(R.id.backup_cycle)).check(this.toCycleViewId());
        this.pathText = (TextView) view.findViewById(R.id.auto_backup_path);
        this.pathText.setOnClickListener(this);
        this.showPath();
        // Run after binding so the enabled state matches the stored target.
        this.updateControls();
    }

    private void showPath() {
        this.pathText.setText(this.backupPath);
    }

    private int toCycleViewId() {
        int resId;
        switch (this.backupCycle) {
            case EVERY_DAY: {
                resId = R.id.every_day;
                break;
            }
            case EVERY_WEEK: {
                resId = R.id.every_week;
                break;
            }
            case EVERY_MONTH: {
                resId = R.id.every_month;
                break;
            }
            default: {
                throw new IllegalArgumentException("No auto backup cycle res id for " + this.backupCycle);
            }
        }

        return resId;
    }

    private void saveSettings() {
        // Selections are read first, so configure gets the checked values rather than the ones
        // loaded at start.
        this.readSelections();
        this.backupManager.configure(this.backupTarget, this.backupCycle, this.backupPath);
    }

    private void readSelections() {
        this.backupTarget = this.readTarget();
        this.backupCycle = this.readCycle();
    }

    // The backup type value is the sum of the checked targets
    private BackupType readTarget() {
        // With neither box checked the value stays at NONE.
        int value = BackupType.NONE.getValue();
        if (this.sqliteCheck.isChecked()) {
            value += BackupType.SQLITE_DB.getValue();
        }

        if (this.csvCheck.isChecked()) {
            value += BackupType.CSV.getValue();
        }

        return BackupType.fromValue(value);
    }

    private BackupCycle readCycle() {
        int value;
        // Radios are tested in order; if none is checked, readCycle throws.
        if (this.dailyRadio.isChecked()) {
            value = BackupCycle.EVERY_DAY.getValue();
        } else if (this.weeklyRadio.isChecked()) {
            value = BackupCycle.EVERY_WEEK.getValue();
        } else {
            if (!this.monthlyRadio.isChecked()) {
                throw new IllegalArgumentException("no cycle value is checked");
            }

            value = BackupCycle.EVERY_MONTH.getValue();
        }

        return BackupCycle.fromValue(value);
    }

    private void updateControls() {
        // Reads the boxes, not the field, so the enabled state follows unsaved changes; enabled
        // while at least one target is checked.
        boolean isEnabled = this.readTarget() != BackupType.NONE;
        this.dailyRadio.setEnabled(isEnabled);
        this.weeklyRadio.setEnabled(isEnabled);
        this.monthlyRadio.setEnabled(isEnabled);
        this.pathText.setEnabled(isEnabled);
        int color;
        // One text color marks the enabled path label and another the disabled one.
        if (isEnabled) {
            color = -13388315;
        } else {
            color = -3355444;
        }

        this.pathText.setTextColor(color);
    }

    private void pickBackupPath() {
        Intent intent = new Intent(this.getContext(), DialogActivity.class);
        // Request code 4 matches the case in onActivityResult; the current path is passed as the
        // starting folder.
        intent.putExtra("extra_dialog_id", 30);
        intent.putExtra("extra_current_dir", this.backupPath);
        ((Activity) this.getContext()).startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick keeps the previous path. An OK
        // result with an unknown request code throws.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4: {
                    // Only the working path changes here; it is stored when the positive action
                    // runs.
                    this.backupPath = data.getStringExtra("extra_current_dir");
                    this.showPath();
                    return;
                }
                default: {
                    throw new IllegalArgumentException("No request code for " + requestCode);
                }
            }
        }

    }

    @Override
    public void setupView(View view) {
        this.bindViews(view);
    }

    @Override
    public boolean doPositiveAction() {
        this.saveSettings();
        // Always returns true after saving.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two target boxes register this listener; any other id throws.
        switch (buttonView.getId()) {
            case R.id.sqlite_db:
            case R.id.csv: {
                this.updateControls();
                break;
            }
            default: {
                throw new IllegalArgumentException("No check box id for " + buttonView.getId());
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the path label registers this listener; any other id throws.
        switch (view.getId()) {
            case R.id.auto_backup_path: {
                this.pickBackupPath();
                break;
            }
            default: {
                throw new IllegalArgumentException("no view id for " + view.getId());
            }
        }

    }
}
