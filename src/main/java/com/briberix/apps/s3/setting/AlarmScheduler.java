/*
 * Sets or cancels a single wake-up alarm that sends the briberix.action.ALARM_TRIGGERED broadcast
 * while a task is playing. scheduleNext reads the interval from the playing task's alarm cycle. A
 * positive interval arms the alarm, aligned to the session's elapsed time; any other value cancels
 * it. One shared instance keeps the context from the first getInstance call.
 */
package com.briberix.apps.s3.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;

public final class AlarmScheduler
{
	private static AlarmScheduler instance;
	private Context context;

	// alarm notification patterns
	public static final long[] shortPattern      = {0, 1500, 2000};

	public static final long[] doubleBuzzPattern = {0, 200, 80, 120, 900, 200, 80, 120, 900};

	public static final long[] longPattern       = {0, 100, 250, 100, 250, 500, 250, 100, 250, 100, 250,
			500, 250, 100, 250, 100, 250, 400, 100, 100, 100, 500, 1200};

	public static final long[] rapidPattern      = {0, 200, 300, 200, 300, 200, 300, 200, 300, 200, 300,
			200, 300, 200, 300, 200, 1300};

	public static final long[] slowPattern       = {0, 400, 200, 100, 400, 100, 400, 400, 200, 100, 400,
			100, 1000};

	private AlarmScheduler(Context context)
	{
		this.context = context;
	}

	public static AlarmScheduler getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (AlarmScheduler.class)
			{
				if (instance == null)
				{
					instance = new AlarmScheduler(context);
				}
			}
		}

		return instance;
	}

	private void scheduleAlarm(long interval)
	{
		// scheduleAlarm is called only with an interval above 0, so the modulus in
		// computeTriggerTime never divides by zero.
		long nextAlarmTime = computeTriggerTime(interval);

		PendingIntent pendingIntent = createAlarmIntent();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// setExact fires once, and AlarmTriggered calls scheduleNext on each alarm to set the
		// following one. Older versions use a repeating alarm instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
		}
		else
		{
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime, interval,
					pendingIntent);
		}
	}

	private long getAlarmInterval()
	{
		long interval = 0;
		final AppPrefs prefs = AppPrefs.getInstance(context);

		if (prefs.isAlarmEnabled())
		{
			Session session = RecordManager.getInstance(context).getLast();
			// With no last session, or one that is not PLAYING, 0 is returned and scheduleNext
			// cancels the alarm.
			if (session == null || session.getState() != PlayState.PLAYING)
			{
				return interval;
			}

			TaskStore store = TaskStore.getInstance(context);
			Task task;
			try
			{
				task = store.getTask(session.getTaskId());
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				return interval;
			}
			interval = task.getAlarmCycle();
		}

		return interval;
	}

	private long computeTriggerTime(long interval)
	{
		final RecordManager manager = RecordManager.getInstance(context);
		final long now = System.currentTimeMillis();
		final long elapsed = manager.getElapsed();
		// The trigger lands on the next whole multiple of interval in elapsed time; for example,
		// interval 600000 and elapsed 1500000 give now - 300000 + 600000, which is 300000 after
		// now.
		return (now - elapsed % interval) + interval;
	}

	private void cancelAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createAlarmIntent());
	}

	private PendingIntent createAlarmIntent()
	{
		// Setting and cancelling both build this same intent and request code, so cancel matches
		// the alarm set earlier.
		Intent intent = new Intent("briberix.action.ALARM_TRIGGERED");
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void scheduleNext()
	{
		final long interval = getAlarmInterval();
		if (interval > 0)
		{
			scheduleAlarm(interval);
		}
		else
		{
			cancelAlarm();
		}
	}
}
