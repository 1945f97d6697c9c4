/*
 * Finishes its LockBaseActivity when a local broadcast with action local.action.FINISH arrives.
 * The activity registers this receiver in onCreate and unregisters it in onDestroy.
 */
package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
	final LockBaseActivity activity;

	FinishReceiver(LockBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        if (action.equals("local.action.FINISH")) {
            activity.finish();
        }
    }
}
