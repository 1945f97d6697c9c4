/*
 * Abstract widget provider that shows one category's timer. A subclass chooses the category from
 * CategoryCache and the duration from StudyTimeTracker; this class draws the name, background,
 * time and playback buttons. onUpdate, and refreshDuration before Honeycomb, follow the same
 * steps: find the category, work out the play state relative to it, get the active task id, then
 * fill a fresh RemoteViews for each widget id. On Honeycomb and later, refreshDuration rewrites
 * only the two time fields. If findCategory throws IllegalStateException, nothing is redrawn.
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

public abstract class CategoryWidgetProvider extends
		TimerWidgetBase {
	/**
	 * Keeps the recorder's state only when the last session's task belongs to a group in this
	 * category, otherwise reports STOPPED. For example, a PLAYING session whose group has category
	 * 3 shows as STOPPED on a widget for category 5. Any exception in the session, task and group
	 * lookup also yields STOPPED instead of propagating.
	 */
	private static PlayState resolvePlayState(final Context context, final Category category, final RecordManager record_manager) {
		PlayState state = record_manager.getState();
		if ( state != PlayState.STOPPED ) {
			final Group group;
			try {
				final Session record = record_manager.getLast();
				final Task task = TaskStore.getInstance(context).getTask(record.getTaskId());
				group = GroupCache.getInstance(context).getGroup(task.getGroupId());
			} catch ( final Exception e ) {
				return PlayState.STOPPED;
			}
			if ( group.getCategoryId() != category.getId() ) {
				state = PlayState.STOPPED;
			}
		}
		return state;
	}
	
	/**
	 * The category id is set as the action so each category's intent is distinct. Without it,
	 * FLAG_UPDATE_CURRENT would overwrite the extras of every other category widget's shared
	 * PendingIntent. The prefix keeps it apart from the widget-id actions of other widgets.
	 */
	private static void bindCategoryDialog(final Context context, final RemoteViews remote_views, final Category category, final long active) {
		final Intent select_category_dialog_intent = new Intent(context, DialogActivity.class);
		select_category_dialog_intent.setAction("category_" + category.getId());
		select_category_dialog_intent.putExtra("extra_dialog_id", 11);
		select_category_dialog_intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());
		select_category_dialog_intent.putExtra("extra_id", category.getId());
		select_category_dialog_intent.putExtra("extra_task_id", active);
		select_category_dialog_intent.putExtra("extra_is_called_from_appwidget", true);
		final PendingIntent pending_intent = PendingIntent.getActivity(
				context,
				0,
				select_category_dialog_intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(
				R.id.background,
				pending_intent);
	}
	
	/**
	 * Sets every view of the category layout, so the RemoteViews handed to updateAppWidget
	 * replaces the whole widget rather than patching it.
	 */
	private void bindCategoryView(final Context context, final RemoteViews remote_views, final Category category, final long elapsed, final PlayState state, final long active) {
		bindCategoryBackground(context, remote_views, category, state, active);
		bindCategoryName(context, remote_views, category, state);
		setTimeText(remote_views, elapsed);
	}
	
	private void bindCategoryName(final Context context, final RemoteViews remote_views, final Category category, final PlayState state) {
		remote_views.setTextViewText(
				R.id.name,
				category.getName());
		bindCategoryControls(context, remote_views, state);
		// Tapping the name opens MainActivity; with request code 0 and no flags, every widget
		// reuses one PendingIntent for this intent.
		final Intent main_intent = new Intent(context, MainActivity.class);
		remote_views.setOnClickPendingIntent(
				R.id.name,
				PendingIntent.getActivity(
						context,
						0,
						main_intent,
						0));
	}
	
	private static void bindCategoryBackground(final Context context, final RemoteViews remote_views, final Category category, final PlayState state, final long active) {
		// The category colour fills the body only while this category's session is active, whereas
		// the title strip always carries it.
		if ( state != PlayState.STOPPED ) {
			remote_views.setInt(
					R.id.background,
					"setBackgroundResource",
					getBackgroundResource(category));
		} else {
			remote_views.setInt(
					R.id.background,
					"setBackgroundResource",
					R.drawable.bg_widget);
		}
		remote_views.setInt(
				R.id.title,
				"setBackgroundResource",
				getBackgroundResource(category));
		// The background view both shows the colour and, when tapped, opens the category task
		// dialog.
		bindCategoryDialog(context, remote_views, category, active);
	}
	
	private void bindCategoryControls(final Context context, final RemoteViews remote_views, final PlayState state) {
		// When stopped, both buttons are hidden with INVISIBLE rather than GONE, so they keep
		// their space in the layout.
		if ( state == PlayState.STOPPED ) {
			remote_views.setViewVisibility(
					R.id.stop,
					View.INVISIBLE);
			remote_views.setViewVisibility(
					R.id.pause_or_replay,
					View.INVISIBLE);
		} else {
			// Stop is offered for any active state; the second button shows pause when PLAYING and
			// replay for every other non-stopped state.
			setBroadcastClick(context, remote_views, "local.action.STOP", R.id.stop);
			remote_views.setViewVisibility(
					R.id.stop,
					View.VISIBLE);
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
			remote_views.setViewVisibility(
					R.id.pause_or_replay,
					View.VISIBLE);
		}
	}
	
	private void setBroadcastClick(final Context context, final RemoteViews remote_views, final String action, final int view_id) {
		// The broadcast targets the concrete subclass, so its inherited onReceive gets the action
		// and forwards it to RecordWriter.
		final Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		remote_views.setOnClickPendingIntent(
				view_id,
				PendingIntent.getBroadcast(context, 0, intent, 0));
	}
	
	private static void setTimeText(final RemoteViews remote_views, final long elapsed) {
		// Hours and minutes go to one view and seconds to another, letting refreshDuration rewrite
		// just these two views.
		final String hour_min = ElapsedTimeFormatter.formatHm(elapsed);
		final String sec = ElapsedTimeFormatter.formatS(elapsed);
		remote_views.setTextViewText(R.id.hour_min, hour_min);
		remote_views.setTextViewText(R.id.sec, sec);
	}
	
	/**
	 * Subclasses decide which duration and which category a widget shows; callers treat an
	 * IllegalStateException from findCategory as nothing to draw.
	 */
	protected abstract long getTimerDuration(final StudyTimeTracker tracker);
	protected abstract Category findCategory(final CategoryCache cache);
	
	@Override
	protected void refreshDuration(final Context context) {
		final AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
		final ComponentName component_name = new ComponentName(context, getClass());
		final int[] app_widget_ids = app_widget_manager.getAppWidgetIds(component_name);
		// With no placed widgets, it returns before the tracker or any cache is read.
		if ( app_widget_ids.length == 0 ) {
			return;
		}
		final long elapsed = getTimerDuration(StudyTimeTracker.getInstance(context));
		final String pkg = context.getPackageName();
		// partiallyUpdateAppWidget exists from Honeycomb on, so the periodic refresh can change
		// only the time text; older releases must resend the full layout on every refresh.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			for ( int app_widget_id : app_widget_ids ) {
				final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_category_task);
				setTimeText(remote_views, elapsed);
				app_widget_manager.partiallyUpdateAppWidget(app_widget_id, remote_views);
			}
		} else {
			final RecordManager record_manager = RecordManager.getInstance(context);
			final Category category;
			try {
				category = findCategory(CategoryCache.getInstance(context));
			} catch ( final IllegalStateException e ) {
				return;
			}
			final PlayState state = resolvePlayState(context, category, record_manager);
			final long active = getActiveTaskId(record_manager);
			for ( int i = 0; i < app_widget_ids.length; ++i ) {
				final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_category_task);
				bindCategoryView(context, remote_views, category, elapsed, state, active);
				app_widget_manager.updateAppWidget(app_widget_ids[i], remote_views);
			}
		}
	}
	
	@Override
	public void onUpdate(
			final Context context,
			final AppWidgetManager app_widget_manager,
			final int[] app_widget_ids) {
		super.onUpdate(context, app_widget_manager, app_widget_ids);
		if ( app_widget_ids.length == 0 ) {
			return;
		}
		final RecordManager record_manager = RecordManager.getInstance(context);
		final Category category;
		try {
			category = findCategory(CategoryCache.getInstance(context));
		} catch ( final IllegalStateException e ) {
			return;
		}
		// Elapsed time, state and the active task are computed once and shared by every widget id,
		// so all instances of this provider show the same values.
		final long elapsed = getTimerDuration(StudyTimeTracker.getInstance(context));
		final PlayState state = resolvePlayState(context, category, record_manager);
		final long active = getActiveTaskId(record_manager);
		final String pkg = context.getPackageName();
		for ( int i = 0; i < app_widget_ids.length; ++i ) {
			final RemoteViews remote_views = new RemoteViews(pkg, R.layout.appwidget_category_task);
			bindCategoryView(context, remote_views, category, elapsed, state, active);
			app_widget_manager.updateAppWidget(app_widget_ids[i], remote_views);
		}
	}
}
