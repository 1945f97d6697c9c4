/*
 * Base class for the app's home-screen widget providers. It maps a category's type to a background
 * drawable and routes incoming broadcasts by their action string. Stop, pause and replay actions
 * go straight to the RecordWriter singleton. The data-changed action redraws every instance of the
 * concrete provider through onUpdate, and the refresh-duration action goes to the subclass's
 * refreshDuration.
 */
package com.briberix.apps.s3.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

public abstract class AbstractWidgetProvider extends AppWidgetProvider {
	/**
	 * STUDY and ETC types get their own dark drawable; every other type falls back to the plain
	 * widget background.
	 */
	protected static int getBackgroundResource(final Category category) {
		switch ( category.getType() ) {
			case STUDY:
				return R.drawable.bg_widget_study_dark;
			case ETC:
				return R.drawable.bg_widget_etc_dark;
			default:
				return R.drawable.bg_widget;
		}
	}
	
	protected static void stopPlayback(final Context context) {
		RecordWriter.getInstance(context).stop();
	}
	
	protected static void pausePlayback(final Context context) {
		RecordWriter.getInstance(context).pause();
	}
	
	protected static void replayPlayback(final Context context) {
		RecordWriter.getInstance(context).resume();
	}
	
	/**
	 * getClass() names the runtime subclass, so this collects the ids of every placed widget of
	 * that concrete provider and redraws them all in one onUpdate pass.
	 */
	protected void onDataChanged(final Context context) {
		final AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
		final ComponentName component_name = new ComponentName(context, getClass());
		final int[] app_widget_ids = app_widget_manager.getAppWidgetIds(component_name);
		onUpdate(context, app_widget_manager, app_widget_ids);
	}
	
	protected abstract void refreshDuration(Context context);
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The superclass runs first so standard widget broadcasts still reach onUpdate and the
		// other callbacks before the custom actions are matched.
		super.onReceive(context, intent);
		final String action = intent.getAction();
		switch ( action ) {
			case "local.action.STOP":
				stopPlayback(context);
				break;
			case "local.action.PAUSE":
				pausePlayback(context);
				break;
			case "local.action.REPLAY":
				replayPlayback(context);
				break;
			case "briberix.action.DATA_CHANGED":
				onDataChanged(context);
				break;
			case "briberix.action.APPWIDGET_REFRESH_DURATION":
				refreshDuration(context);
				break;
		}
	}
}
