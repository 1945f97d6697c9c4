package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the alarm activity when data changes. Any other action throws, so register it only for
 * "briberix.action.DATA_CHANGED". A null intent is ignored.
 */
class DataChangedReceiver extends BroadcastReceiver {

    final AlarmAlertActivity alarmActivity;

    DataChangedReceiver(AlarmAlertActivity alarmActivity) {
        super();
        this.alarmActivity = alarmActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("briberix.action.DATA_CHANGED".equals(intent.getAction())) {
            alarmActivity.finish();
        } else {
            throw new IllegalArgumentException("NO RECEIVERS FOR "
                    + intent.getAction());
        }
    }
}
