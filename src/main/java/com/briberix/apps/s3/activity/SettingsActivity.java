package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.briberix.apps.s3.setting.AlarmSettings;
import com.briberix.apps.s3.setting.BasicSettings;
import com.briberix.apps.s3.setting.DatabaseSettings;
import com.briberix.apps.s3.setting.HelpSettings;
import com.briberix.apps.s3.setting.LockSettings;
import com.briberix.apps.sc.R;

/**
 * Settings screen made of five setting sections. Each section is built with this activity once in
 * onCreate and refreshed on every resume.
 */
public class SettingsActivity extends LockBaseActivity {

    private BasicSettings themeSetting;
    private DatabaseSettings notificationSetting;
    private LockSettings backupSetting;
    private AlarmSettings languageSetting;
    private HelpSettings dataSetting;

    private BroadcastReceiver restartReceiver = new RestartReceiver(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs after setContentView in onCreate, so the toolbar lookup sees the inflated layout.
     */
    private void checkLicense() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar
                    .setDisplayHomeAsUpEnabled(true);
        }
        themeSetting = new BasicSettings(this);
        notificationSetting = new DatabaseSettings(this);
        backupSetting = new LockSettings(this);
        languageSetting = new AlarmSettings(this);
        dataSetting = new HelpSettings(this);
    }

    /**
     * Called once from onCreate. load() is called from onDestroy with the same restartReceiver
     * instance, so that field must not be reassigned in between.
     */
    private void store() {
        getBroadcastManager().registerReceiver(restartReceiver,
                new IntentFilter("local.action.RESTART"));
    }

    private void load() {
        getBroadcastManager().unregisterReceiver(restartReceiver);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        checkLicense();
        store();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 3 is handled. A toast appears only when exactly one result came
            // back and it was a denial; a cancelled request arrives with empty arrays and shows
            // nothing.
            case 3: {
                if (grantResults.length == 1
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    int message = R.string.no_permissions;
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sections are non-null here because onCreate always runs before the first onResume.
        themeSetting.refresh();
        notificationSetting.refresh();
        backupSetting.refresh();
        languageSetting.refresh();
        dataSetting.refresh();
    }

}
