/*
 * Shows the settings screen, built from five sections that each take this activity. onCreate
 * inflates the layout, sets up the toolbar with an up button, creates the sections and registers a
 * local receiver for the restart action; onDestroy unregisters it. Every onResume asks all five
 * sections to refresh, so values changed elsewhere appear when the user returns.
 */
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

public class SettingsActivity extends LockBaseActivity {

    private BasicSettings basicSettings;
    private DatabaseSettings databaseSettings;
    private LockSettings lockSettings;
    private AlarmSettings alarmSettings;
    private HelpSettings helpSettings;

    /**
     * Created with the activity and kept for its whole lifetime, so one instance is both
     * registered and unregistered.
     */
    private BroadcastReceiver restartReceiver = new RestartReceiver(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The toolbar becomes the action bar only when the layout has one. The section fields are set
     * here during onCreate, before any onResume reads them.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar
                    .setDisplayHomeAsUpEnabled(true);
        }
        basicSettings = new BasicSettings(this);
        databaseSettings = new DatabaseSettings(this);
        lockSettings = new LockSettings(this);
        alarmSettings = new AlarmSettings(this);
        helpSettings = new HelpSettings(this);
    }

    /**
     * Called once from onCreate. unregisterRestartReceiver() is called from onDestroy with the same
     * restartReceiver instance, so that field must not be reassigned in between.
     */
    private void registerRestartReceiver() {
        getBroadcastManager().registerReceiver(restartReceiver,
                new IntentFilter("local.action.RESTART"));
    }

    private void unregisterRestartReceiver() {
        getBroadcastManager().unregisterReceiver(restartReceiver);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        registerRestartReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRestartReceiver();
    }

    /**
     * Only request code 3 is handled. When exactly one permission was asked for and it was denied,
     * a short toast reports it; other codes and multi-permission results show nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                if (grantResults.length == 1
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.no_permissions, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        basicSettings.refresh();
        databaseSettings.refresh();
        lockSettings.refresh();
        alarmSettings.refresh();
        helpSettings.refresh();
    }

}
