/*
 * Base class for widgets bound to a single task. AppPrefs stores a task id for each widget id, and
 * a PLAY broadcast reads that mapping and starts recording the task. Subclasses get static helpers
 * to draw the layout: a background click that opens DialogActivity for that widget, grey or task
 * colour, time text and a zero placeholder. resolveState reports STOPPED unless the last session
 * belongs to the given task. isProviderOf filters widget ids by provider class.
 */
package com.briberix.apps.s3.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.FullscreenActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ClickThrottle;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.sc.R;

import java.io.IOException;

public abstract class PlaybackWidgetProvider extends AbstractWidgetProvider {
	private long lookupTaskIdFromIntent(final Context context, final Intent intent) {
		final AppPrefs app_prefs = AppPrefs.getInstance(context);
		// A missing widget-id extra reads as 0, which is then looked up in AppPrefs like any other
		// id.
		final int app_widget_id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		return app_prefs.getAppWidgetValue(app_widget_id);
	}
	
	protected static PlayState resolveState(final RecordManager record_manager, final long task_id) {
		PlayState state = record_manager.getState();
		if ( state != PlayState.STOPPED ) {
			if ( record_manager.getLast().getTaskId() != task_id ) {
				state = PlayState.STOPPED;
			}
		}
		return state;
	}

	private static void playTask(final Context context, final long task_id) {
		// Negative task ids start nothing. If startRecording throws IOException, the method
		// returns before stamping the click throttle or opening the fullscreen activity.
		if ( task_id >= 0 ) {
			try {
				RecordWriter.getInstance(context).startRecording(task_id);
			} catch ( final IOException e ) {
				return;
			}
			ClickThrottle.recordClick();
			FullscreenActivity.startIfAllowed(context, task_id);
		}
	}
	
	protected static void bindDialogClick(final Context context, final RemoteViews remote_views, final int app_widget_id) {
		remote_views.setInt(
				R.id.background,
				"setBackgroundResource",
				R.drawable.bg_widget);
		final Intent dialog_intent = new Intent(context, DialogActivity.class);
		// Using the widget id as the action keeps each widget's intent distinct, so
		// FLAG_UPDATE_CURRENT replaces only that widget's PendingIntent extras.
		dialog_intent.setAction(Integer.toString(app_widget_id));
		dialog_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, app_widget_id);
		final PendingIntent pending_intent = PendingIntent.getActivity(
				context,
				0,
				dialog_intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(
				R.id.background,
				pending_intent);
	}
	
	protected static void setStoppedColor(final RemoteViews remote_views) {
		remote_views.setInt(
				R.id.task_color,
				"setBackgroundColor",
				0xffbbbbbb);
	}
	
	protected static void setTimeText(final RemoteViews remote_views, final long elapsed) {
		// wraps the shown time at 100 hours
		final long msec = elapsed % 360000000L;
		final String hour_min = ElapsedTimeFormatter.formatHm(msec);
		final String sec = ElapsedTimeFormatter.formatS(msec);
		remote_views.setTextViewText(R.id.hour_min, hour_min);
		remote_views.setTextViewText(R.id.sec, sec);
	}
	
	protected static void setTaskColor(final RemoteViews remote_views, final Task task) {
		remote_views.setInt(
				R.id.task_color,
				"setBackgroundColor",
				task.getColor());
	}
	
	protected static boolean isProviderOf(final AppWidgetManager app_widget_manager, final int app_widget_id, final String class_name) {
		// Returns false when there is no provider info for the id or its class name is null;
		// otherwise the class names must match exactly.
		final AppWidgetProviderInfo app_widget_provider_info = app_widget_manager.getAppWidgetInfo(app_widget_id);
		if ( app_widget_provider_info == null ) {
			return false;
		}
		final String source_class_name = app_widget_provider_info.provider.getClassName();
		if ( source_class_name == null ) {
			return false;
		}
		return source_class_name.equals(class_name);
	}
	
	protected static void setEmptyTime(final RemoteViews remote_views) {
		remote_views.setTextViewText(R.id.hour_min, "00:00");
		remote_views.setTextViewText(R.id.sec, "00");
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		final String action = intent.getAction();
		// Matched by prefix, so any action beginning with local.action.PLAY plays the task mapped
		// to the widget id in the intent.
		if ( action.startsWith("local.action.PLAY") ) {
			final long task_id = lookupTaskIdFromIntent(context, intent);
			playTask(context, task_id);
		}
	}
}
