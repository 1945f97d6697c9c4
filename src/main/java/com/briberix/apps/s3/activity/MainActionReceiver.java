/*
 * Routes local broadcasts to MainActivity by action: RESTART calls restart, RELOAD calls reload
 * and MOVE_TO_LAST calls moveToLast.
 */
package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainActionReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainActionReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();
			switch (action) {
			case "local.action.RESTART":
				activity.restart();
				break;
			case "local.action.RELOAD":
				activity.reload();
				break;
			case "local.action.MOVE_TO_LAST":
				activity.moveToLast();
				break;
			// Any other action throws an IllegalArgumentException that names the action; a null
			// intent is ignored.
			default:
				throw new IllegalArgumentException("NO RECEIVERS FOR " + action);
			}
		}
	}
}
