/*
 * On the data-changed broadcast, rebuilds the notification through NotificationHelper, sets or
 * cancels the next alarm through AlarmScheduler, refreshes the study-time tracker and then removes
 * the alarm notification. Any other action returns without work.
 */
package com.briberix.apps.s3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.appwidget.StudyTimeTracker;
import com.briberix.apps.s3.notification.AlarmNotifier;
import com.briberix.apps.s3.notification.NotificationHelper;
import com.briberix.apps.s3.setting.AlarmScheduler;

/**
 * Brings the notification, the alarm and the widgets up to date after stored data changes.
 */
public class DataChangedTriggered
		extends BroadcastReceiver
{
	private void refreshNotification(Context context)
	{
		NotificationHelper.getInstance(context).refresh();
	}

	/**
	 * scheduleNext cancels the alarm when no task is playing or alarms are off, so this call can
	 * both set and clear it.
	 */
	private void refreshAlarm(Context context)
	{
		AlarmScheduler.getInstance(context).scheduleNext();
	}

	private void refreshTodayTotals(Context context)
	{
		StudyTimeTracker.getInstance(context).refresh();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!"briberix.action.DATA_CHANGED".equals(intent.getAction()))
		{
			return;
		}

		refreshNotification(context);
		refreshAlarm(context);
		refreshTodayTotals(context);
		AlarmNotifier.cancelNotification(context);
	}
}
