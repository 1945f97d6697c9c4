/*
 * Posts a notification with id 888 that shows how long the current session has run, counted in
 * whole alarm cycles, with stop and pause actions. The constructor gathers the last session's
 * task, group and category. If there is no live session, or the task has no alarm cycle, those
 * fields stay null and show() does nothing. show() builds the same content with the platform
 * builder on Lollipop and later, and with NotificationCompat below that. cancelNotification
 * removes the same id.
 */
package com.briberix.apps.s3.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.setting.AlarmScheduler;
import com.briberix.apps.s3.setting.VibrationType;
import com.briberix.apps.sc.R;

public class AlarmNotifier {

	private Context context;
	private Category category;
	private Group group;
	private Task task;
	
	public AlarmNotifier(Context context) {
		this.context = context;
		// loadAlarmState reports both cases of nothing to show with IllegalStateException, and
		// here both become all-null fields.
		try {
			loadAlarmState();
		} catch (IllegalStateException e) {
			// No running task with an alarm cycle
			category = null;
			group = null;
			task = null;
		}
	}

	public static void cancelNotification(Context context) {
		NotificationManager manager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must match the id passed to notify in show().
		manager.cancel(888);
	}

	private void loadAlarmState() {
		// check if a playstate exists and if it's alive
		Session session = RecordManager.getInstance(context).getLast();
		// Any state other than STOPPED passes this check.
		if (session == null || session.getState() == PlayState.STOPPED) 
			throw new IllegalStateException("LAST ITEM IS NULL OR STOPPED!");
		
		// check if alarm is set up to be checked
		task = TaskStore.getInstance(context).getTask(session.getTaskId());
		// A zero cycle is rejected here, which keeps the division in elapsedText from dividing by
		// zero.
		if (task.getAlarmCycle() == 0) 
			throw new IllegalStateException("ALARM CYCLE IS 0!");
		
		// load the group and category of the task
		group = GroupCache.getInstance(context).getGroup(task.getGroupId());
		category = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
	}

	/**
	 * Accent color: one value for STUDY categories, another for every other type.
	 */
	private int categoryColor() {
		return (category.getType() == CategoryType.STUDY ?
				0xFF80A2C6 : 0xFFC47171);
	}
	
	private String elapsedText() {
		long alarmCycle = task.getAlarmCycle();
		long elapsed = RecordManager.getInstance(context).getElapsed();
		// Integer division floors elapsed to whole cycles. With a cycle of 30 and elapsed 75,
		// times is 2 and 60 is formatted, and that value stays until elapsed reaches 90.
		long times = elapsed /alarmCycle;
		
		// To keep showing 'hour elapsed' even in the intermediate period
		ElapsedTimeFormatter elapsedFormatter = 
				new ElapsedTimeFormatter(alarmCycle * times);
		
		int hour = elapsedFormatter.getHours();
		int min = elapsedFormatter.getMinutes();
		String text;
		// When the floored time is below one cycle, both parts are 0 and this branch shows
		// hour_elapsed with 0; an exact whole hour also lands here.
		if (min == 0)
			text = context.getString(R.string.hour_elapsed, hour);
		else if (hour == 0)
			text = context.getString(R.string.min_elapsed, min);
		else 
			text = context.getString(R.string.hour_min_elapsed, hour, min);
		return text;
	}
	
	private String subtitle() {
		return task.getName() + " / " + group.getName() + " / " + category.getName();
	}
	
	/**
	 * An empty or missing preference means no sound is set on the notification.
	 */
	private Uri ringtoneUri() {
		String str = AppPrefs.getInstance(context).getRingtoneUri();
		return (TextUtils.isEmpty(str) ? null : Uri.parse(str));
	}

	/**
	 * Maps the saved vibration choice to one of the AlarmScheduler patterns; any other value gives
	 * null, and then no vibration is set.
	 */
	private long[] vibratePattern() {
		VibrationType vibrationType = 
				VibrationType.fromValue(
						AppPrefs.getInstance(context).getAlarmVibrationPos());
		long[] pattern;
		switch (vibrationType) {
			case BASIC:
				pattern = AlarmScheduler.shortPattern;
				break;
			case HEARTBEAT:
				pattern = AlarmScheduler.doubleBuzzPattern;
				break;
			case TICKTOCK:
				pattern = AlarmScheduler.rapidPattern;
				break;
			case JINGLE_BELL:
				pattern = AlarmScheduler.longPattern;
				break;
			case WALTZ:
				pattern = AlarmScheduler.slowPattern;
				break;
			default:
				pattern = null;
				break;
		}
		return pattern;
	}
		
	public void show() {
		// These fields are null when the constructor found nothing to report.
		if (category == null || group == null || task == null)
			return;
		
		int accentColor = categoryColor();
		// The large icon is a CircleThumbnail built with 40, the task and group colors, and the
		// task initial.
		Bitmap bmp = new CircleThumbnail(context, 40, task.getColor(), 
				group.getColor(), task.getInitial()).getBitmap();
			
		String text = elapsedText();
		String subtitle = subtitle();
		
		// Tapping the notification opens MainActivity with its parent stack built, so Back goes
		// through the declared parents.
		Intent activity = new Intent(context, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(activity);
		PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Stop and pause are broadcasts with different actions, so they stay separate
		// PendingIntents even though both use request code 0; FLAG_UPDATE_CURRENT refreshes their
		// extras.
		Intent stopIntent = new Intent("com.briberix.apps.sc.action.STOP");
		stopIntent.putExtra("is_silent", true);
		PendingIntent stopNotiIntent = PendingIntent.getBroadcast(context, 
				0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent pauseIntent = new Intent("com.briberix.apps.sc.action.PAUSE");
		pauseIntent.putExtra("is_silent", true);
		PendingIntent pauseNotiIntent = PendingIntent.getBroadcast(context, 
				0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Uri alarmSound = ringtoneUri();
		long[] vibrationPattern = vibratePattern();
		// The light blinks 1000 ms on and 200 ms off, blue for STUDY and red otherwise.
		int onTimeMs = 1000, offTimeMs = 200;
		// The split is at Lollipop because this branch uses Notification.Action.Builder and the
		// AudioAttributes overload of setSound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Notification.Builder builder = new Notification.Builder(context)
				.setPriority(Notification.PRIORITY_MAX)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setLargeIcon(bmp)
				.setColor(accentColor)
				.setSmallIcon(R.drawable.ic_timer)
				.setContentTitle(text)
				.setContentText(subtitle)
				.setContentIntent(resultIntent)
				.setLights(category.getType() == CategoryType.STUDY ? 0xFF0000FF : 0xFFFF0000, onTimeMs, offTimeMs)
				.addAction(new Notification.Action.Builder(R.drawable.ic_fullscreen_stop, context.getString(R.string.stop), stopNotiIntent).build())
				.addAction(new Notification.Action.Builder(R.drawable.ic_fullscreen_pause, context.getString(R.string.pause), pauseNotiIntent).build())
				.setAutoCancel(true);
			
			if (alarmSound != null) {
				AudioAttributes.Builder attrsBuilder = new AudioAttributes.Builder();
				// Sound plays with media usage, matching STREAM_MUSIC in the older branch.
				attrsBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
				builder.setSound(alarmSound, attrsBuilder.build());
			}
			if (vibrationPattern != null)
				builder.setVibrate(vibrationPattern);
			
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(888, builder.build());
		
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setPriority(Notification.PRIORITY_MAX)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setLargeIcon(bmp)
				.setColor(accentColor)
				.setSmallIcon(R.drawable.ic_timer)
				.setContentTitle(text)
				.setContentText(subtitle)
				.setContentIntent(resultIntent)
				.setLights(category.getType() == CategoryType.STUDY ? 0xFF0000FF : 0xFFFF0000, onTimeMs, offTimeMs)
				.addAction(R.drawable.ic_fullscreen_stop, context.getString(R.string.stop), stopNotiIntent)
				.addAction(R.drawable.ic_fullscreen_pause, context.getString(R.string.pause), pauseNotiIntent)
				.setAutoCancel(true);
			
			if (alarmSound != null) 
				builder.setSound(alarmSound, AudioManager.STREAM_MUSIC);
			if (vibrationPattern != null)
				builder.setVibrate(vibrationPattern);

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(888, builder.build());
		}
	}
}
