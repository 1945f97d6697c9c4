/*
 * Widget provider that follows whichever task the recorder last ran, rather than one fixed task.
 * onUpdate reads RecordManager's last session. With none or a stopped one, each widget gets the
 * default view: generic title, grey colour, zero time and hidden buttons. Otherwise it resolves
 * task, group and category and draws the full view, falling back to the default view on any
 * exception. refreshDuration repeats this before Honeycomb; on later releases it sends only the
 * time fields as a partial update.
 */
package com.briberix.apps.s3.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.sc.R;

public class TaskUnifiedAppWidgetProvider extends
		TimerWidgetBase {
	/**
	 * No action is set, so all widgets of this provider share one PendingIntent, and
	 * FLAG_UPDATE_CURRENT replaces its extras, task id included, with those from the latest call.
	 */
	private static void setTaskDialogClick(final Context context, final RemoteViews remote_views, final long task_id) {
		final Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("extra_dialog_id", 11);
		intent.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
		intent.putExtra("extra_task_id", task_id);
		intent.putExtra("extra_is_called_from_appwidget", true);
		final PendingIntent pending_intent = PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(
				R.id.background,
				pending_intent);
	}
	
	/**
	 * task_id receives the active id from bindFullView and goes only into the dialog extra; the
	 * session's own state drives the buttons.
	 */
	private void bindTaskView(final Context context, final RemoteViews remote_views, final Category category, final Task task,
			final Session record, final long task_id) {
		remote_views.setInt(
				R.id.title,
				"setBackgroundResource",
				getBackgroundResource(category));
		remote_views.setTextViewText(
				R.id.name,
				task.getName());
		final Intent main_intent = new Intent(context, MainActivity.class);
		remote_views.setOnClickPendingIntent(
				R.id.name,
				PendingIntent.getActivity(
						context,
						0,
						main_intent,
						0));
		bindPlaybackControls(
				context,
				remote_views,
				record.getState());
		setTaskDialogClick(context, remote_views, task_id);
	}
	
	/**
	 * Both buttons are set visible here because bindDefaultTitle hides them. Any state other than
	 * PLAYING, including paused, shows the replay icon and action.
	 */
	private void bindPlaybackControls(final Context context, final RemoteViews remote_views, final PlayState state) {
		remote_views.setViewVisibility(
				R.id.stop,
				View.VISIBLE);
		remote_views.setViewVisibility(
				R.id.pause_or_replay,
				View.VISIBLE);
		setBroadcastClick(context, remote_views, "local.action.STOP", R.id.stop);
		if ( state == PlayState.PLAYING ) {
			remote_views.setImageViewResource(
					R.id.pause_or_replay,
					R.drawable.ic_widget_pause);
			setBroadcastClick(context, remote_views, "local.action.PAUSE", R.id.pause_or_replay);
		} else {
			remote_views.setImageViewResource(
					R.id.pause_or_replay,
					R.drawable.ic_widget_replay);
			setBroadcastClick(context, remote_views, "local.action.REPLAY", R.id.pause_or_replay);
		}
	}
	
	private void setBroadcastClick(final Context context, final RemoteViews remote_views, final String action, final int view_id) {
		// Targets the runtime class, so a subclass receives its own STOP, PAUSE and REPLAY
		// broadcasts, which the inherited onReceive forwards to RecordWriter.
		final Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		remote_views.setOnClickPendingIntent(
				view_id,
				PendingIntent.getBroadcast(context, 0, intent, 0));
	}
	
	private static void setStoppedTaskColor(final RemoteViews remote_views) {
		remote_views.setInt(
				R.id.task_color,
				"setBackgroundColor",
				0xffbbbbbb);
	}
	
	private static void setTaskColor(final RemoteViews remote_views, final Task task) {
		remote_views.setInt(
				R.id.task_color,
				"setBackgroundColor",
				task.getColor());
	}
	
	/**
	 * Draws the idle title: neutral background, the generic task label, a tap that opens
	 * MainActivity, and hidden controls.
	 */
	private static void bindDefaultTitle(final Context context, final RemoteViews remote_views) {
		remote_views.setInt(
				R.id.title,
				"setBackgroundResource",
				R.drawable.bg_widget);
		remote_views.setTextViewText(
				R.id.name,
				context.getString(R.string.task));
		final Intent main_intent = new Intent(context, MainActivity.class);
		remote_views.setOnClickPendingIntent(
				R.id.name,
				PendingIntent.getActivity(
						context,
						0,
						main_intent,
						0));
		hideControls(remote_views);
	}
	
	private static void hideControls(final RemoteViews remote_views) {
		remote_views.setViewVisibility(
				R.id.stop,
				View.INVISIBLE);
		remote_views.setViewVisibility(
				R.id.pause_or_replay,
				View.INVISIBLE);
	}
	
	/**
	 * onUpdate inflates this layout, while refreshDuration always names R.layout.appwidget_task.
	 */
	protected int getLayoutId() {
		return R.layout.appwidget_task;
	}
	
	protected void bindDefaultView(final Context context, final RemoteViews remote_views) {
		// -1 goes in as the task id because no session is shown in this view.
		setTaskDialogClick(context, remote_views, -1);
		bindDefaultTitle(context, remote_views);
		setStoppedTaskColor(remote_views);
		setEmptyTime(remote_views);
	}
	
	protected void bindFullView(final Context context, final RemoteViews remote_views, final Category category, final Task task,
			final Session record, final long elapsed, final long active) {
		// Title, name and buttons come first, then the task colour strip and the time, so every
		// view is set for a full update.
		bindTaskView(context, remote_views, category, task, record, active);
		setTaskColor(remote_views, task);
		setTimeText(remote_views, elapsed);
	}
	
	protected void setTimeText(final RemoteViews remote_views, final long elapsed) {
		// wraps the shown time at 100 hours
		final long msec = elapsed % 360000000L;
		final String hour_min = ElapsedTimeFormatter.formatHm(msec);
		final String sec = ElapsedTimeFormatter.formatS(msec);
		remote_views.setTextViewText(R.id.hour_min, hour_min);
		remote_views.setTextViewText(R.id.sec, sec);
	}
	
	protected void setEmptyTime(final RemoteViews remote_views) {
		// Fixed zero placeholder for the idle view; it does not go through the formatter.
		remote_views.setTextViewText(R.id.hour_min, "00:00");
		remote_views.setTextViewText(R.id.sec, "00");
	}
	
	@Override
	protected void refreshDuration(final Context context) {
		final AppWidgetManager awm = AppWidgetManager.getInstance(context);
		final ComponentName cmp = new ComponentName(context, getClass());
		final int[] ids = awm.getAppWidgetIds(cmp);
		final int count = ids.length;
		if ( count == 0 ) {
			return;
		}
		final String pkg = context.getPackageName();
		final RecordManager record_manager = RecordManager.getInstance(context);
		// The last session is read once for all widget ids, but getElapsed is called again for
		// each widget id inside the loops.
		final Session record = record_manager.getLast();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			// With no running session, the partial update writes only zeros and leaves the title
			// and buttons from the last full update.
			if ( record == null || record.getState() == PlayState.STOPPED ) {
				for ( int i = 0; i < count; ++i ) {
					final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_task);
					setEmptyTime(remote_views);
					awm.partiallyUpdateAppWidget(ids[i], remote_views);
				}
			} else {
				for ( int i = 0; i < count; ++i ) {
					final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_task);
					setTimeText(remote_views, record_manager.getElapsed());
					awm.partiallyUpdateAppWidget(ids[i], remote_views);
				}
			}
		} else {
			// Before Honeycomb there is no partial update, so each refresh rebuilds the full
			// default or task view.
			if ( record == null || record.getState() == PlayState.STOPPED ) {
				for ( int i = 0; i < count; ++i ) {
					final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_task);
					bindDefaultView(context, remote_views);
					awm.updateAppWidget(ids[i], remote_views);
				}
			} else {
				// Any exception while resolving task, group or category is caught, and every
				// widget gets the default view instead.
				try {
					final Task task = TaskStore.getInstance(context).getTask(record.getTaskId());
					final Group group = GroupCache.getInstance(context).getGroup(task.getGroupId());
					final Category category = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
					final long active = getActiveTaskId(record_manager);
					for ( int i = 0; i < count; ++i ) {
						final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_task);
						bindFullView(context, remote_views, category, task, record, record_manager.getElapsed(), active);
						awm.updateAppWidget(ids[i], remote_views);
					}
				} catch ( final Exception e ) {
					for ( int i = 0; i < count; ++i ) {
						final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_task);
						bindDefaultView(context, remote_views);
						awm.updateAppWidget(ids[i], remote_views);
					}
				}
			}
		}
	}
	
	@Override
	public void onUpdate(
			final Context context,
			final AppWidgetManager app_widget_manager,
			final int[] app_widget_ids) {
		// super.onUpdate runs first, then an empty id array returns before RecordManager is read.
		super.onUpdate(context, app_widget_manager, app_widget_ids);
		final int count = app_widget_ids.length;
		if ( count == 0 ) {
			return;
		}
		final String pkg = context.getPackageName();
		final RecordManager record_manager = RecordManager.getInstance(context);
		final Session record = record_manager.getLast();
		if ( record == null || record.getState() == PlayState.STOPPED ) {
			for ( int i = 0; i < count; ++i ) {
				final RemoteViews remote_views = new RemoteViews(pkg, getLayoutId());
				bindDefaultView(context, remote_views);
				app_widget_manager.updateAppWidget(app_widget_ids[i], remote_views);
			}
		} else {
			try {
				final Task task = TaskStore.getInstance(context).getTask(record.getTaskId());
				final Group group = GroupCache.getInstance(context).getGroup(task.getGroupId());
				final Category category = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
				// Resolved once outside the loop and shared by every widget id.
				final long active = getActiveTaskId(record_manager);
				for ( int i = 0; i < count; ++i ) {
					final RemoteViews remote_views = new RemoteViews(pkg, getLayoutId());
					bindFullView(context, remote_views, category, task, record, record_manager.getElapsed(), active);
					app_widget_manager.updateAppWidget(app_widget_ids[i], remote_views);
				}
			} catch ( final Exception e ) {
				for ( int i = 0; i < count; ++i ) {
					final RemoteViews remote_views = new RemoteViews(pkg, getLayoutId());
					bindDefaultView(context, remote_views);
					app_widget_manager.updateAppWidget(app_widget_ids[i], remote_views);
				}
			}
		}
	}
}
