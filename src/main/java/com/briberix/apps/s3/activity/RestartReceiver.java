/*
 * Closes the settings activity it was built with when it receives the local restart action, and
 * ignores every other action.
 */
package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RestartReceiver extends BroadcastReceiver {
    final SettingsActivity settingsActivity;

    RestartReceiver(SettingsActivity settingsActivity) {
        super();
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("local.action.RESTART")) {
            settingsActivity.finish();
        }
    }
}
