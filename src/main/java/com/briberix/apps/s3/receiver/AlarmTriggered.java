/*
 * Handles the alarm broadcast by re-arming the alarm through AlarmScheduler and showing the alarm
 * notification. Below Lollipop it also opens the alert activity; a null intent or any other action
 * is ignored.
 */
package com.briberix.apps.s3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briberix.apps.s3.activity.AlarmAlertActivity;
import com.briberix.apps.s3.notification.AlarmNotifier;
import com.briberix.apps.s3.setting.AlarmScheduler;

public class AlarmTriggered
		extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		final String action = intent.getAction();
		if (!"briberix.action.ALARM_TRIGGERED".equals(action))
		{
			return;
		}

		// On KitKat and later the alarm fires only once, so this call is what sets the next one.
		AlarmScheduler.getInstance(context).scheduleNext();
		new AlarmNotifier(context).show();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			AlarmAlertActivity.start(context);
		}
	}
}
