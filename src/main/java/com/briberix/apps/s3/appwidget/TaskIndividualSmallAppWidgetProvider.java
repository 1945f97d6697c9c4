/*
 * Drives a compact single-task widget with no stop or pause buttons; its name view carries both
 * the label and the category background. Each widget id maps to a task id in `AppPrefs`. Each
 * render resolves task, group, category and play state before `bindTaskViews` sets background
 * click, title, colour and cached time. An `IllegalStateException` swaps in error views. Tapping
 * the background of an idle widget sends a PLAY broadcast to this provider, and tapping an active
 * one opens `DialogActivity` with the current state. `updateWidget`, `onUpdate` and
 * `refreshDuration` follow the same flow as the larger per-task widget.
 */
package com.briberix.apps.s3.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.sc.R;

public class TaskIndividualSmallAppWidgetProvider extends PlaybackWidgetProvider {

    /**
     * Renders one instance for an explicit `taskId`. The stores are fetched before the try, and
     * the views are pushed after the catch, so a failed lookup still shows the error layout.
     */
    public static void updateWidget(Context context, int appWidgetId, long taskId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // only update widgets that belong to this provider
        if (!isProviderOf(appWidgetManager, appWidgetId, TaskIndividualSmallAppWidgetProvider.class.getName())) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_task_small);

        RecordManager recordManager = RecordManager.getInstance(context);
        TaskStore taskStore = TaskStore.getInstance(context);
        GroupCache groupCache = GroupCache.getInstance(context);
        CategoryCache categoryCache = CategoryCache.getInstance(context);

        try {
            Task task = taskStore.getTask(taskId);
            Group group = groupCache.getGroup(task.getGroupId());
            Category category = categoryCache.getCategory(group.getCategoryId());
            PlayState state = resolveState(recordManager, taskId);
            StudyTimeTracker tracker = StudyTimeTracker.getInstance(context);
            bindTaskViews(context, views, category, task, state, appWidgetId, tracker.getCachedTime(taskId));
        } catch (IllegalStateException e) {
            bindErrorViews(context, views, appWidgetId);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void bindDefaultTitle(Context context, RemoteViews views) {
        // The small layout has no separate title container, so the name view itself takes the
        // neutral background and the generic task label.
        views.setInt(R.id.name, "setBackgroundResource", R.drawable.bg_widget);
        views.setTextViewText(R.id.name, context.getString(R.string.task));
        setTitleClick(context, views);
    }

    /**
     * Active and stopped states differ in both background and tap target: an activity for an
     * active task, a broadcast for a stopped one.
     */
    private static void bindBackground(Context context, RemoteViews views, Category category, PlayState state, int appWidgetId) {
        PendingIntent pendingIntent;
        if (state != PlayState.STOPPED) {
            views.setInt(R.id.background, "setBackgroundResource", getBackgroundResource(category));

            // open the dialog activity with the current play state
            Intent intent = new Intent(context, DialogActivity.class);
            // The widget id as the action keeps each instance's activity `PendingIntent` distinct,
            // because extras are ignored when intents are matched. With `FLAG_UPDATE_CURRENT`, the
            // matching intent's extras are then replaced.
            intent.setAction(Integer.toString(appWidgetId));
            // Extras passed to the dialog: the fixed dialog id 32, the numeric value of the
            // current state, and a flag marking that the call came from a widget.
            intent.putExtra("extra_dialog_id", 32);
            intent.putExtra("extra_type_value", state.getValue());
            intent.putExtra("extra_is_called_from_appwidget", true);

            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            views.setInt(R.id.background, "setBackgroundResource", R.drawable.bg_widget);

            // play task
            Intent intent = new Intent(context, TaskIndividualSmallAppWidgetProvider.class);
            intent.setAction("local.action.PLAY_" + appWidgetId);
            // As in the larger widget, only the stopped branch attaches `EXTRA_APPWIDGET_ID`, and
            // the per-instance action keeps each broadcast distinct.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.background, pendingIntent);
    }

    /**
     * Unlike the larger widget, no state is passed and no controls are bound; the title shows only
     * the category background and task name.
     */
    private static void bindTitle(Context context, RemoteViews views, Category category, Task task) {
        views.setInt(R.id.name, "setBackgroundResource", getBackgroundResource(category));
        views.setTextViewText(R.id.name, task.getName());
        setTitleClick(context, views);
    }

    /**
     * Same order as the larger widget: background click, title, colour, then cached time; shared
     * by all three render paths.
     */
    private static void bindTaskViews(Context context, RemoteViews views, Category category, Task task, PlayState state, int appWidgetId, long time) {
        bindBackground(context, views, category, state, appWidgetId);
        bindTitle(context, views, category, task);
        setTaskColor(views, task);
        setTimeText(views, time);
    }

    /**
     * Used by both the normal and the error title, so a tap on the name opens `MainActivity` in
     * either state.
     */
    private static void setTitleClick(Context context, RemoteViews views) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.name, pendingIntent);
    }

    /**
     * Error layout: dialog tap, default title, stopped colour and emptied time, applied in the
     * same order as the larger widget.
     */
    private static void bindErrorViews(Context context, RemoteViews views, int appWidgetId) {
        bindDialogClick(context, views, appWidgetId);
        bindDefaultTitle(context, views);
        setStoppedColor(views);
        setEmptyTime(views);
    }

    /***************** overrides *****************/

    @Override
    protected void refreshDuration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, TaskIndividualSmallAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds.length == 0) {
            return;
        }

        // nothing to refresh without a session
        RecordManager recordManager = RecordManager.getInstance(context);
        Session session = recordManager.getLast();
        if (session == null) {
            return;
        }

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        StudyTimeTracker tracker = StudyTimeTracker.getInstance(context);

        String packageName = context.getPackageName();
        // From API 11 only the time text is patched with a partial update; the background tap and
        // title keep their last full binding.
        if (Build.VERSION.SDK_INT >= 11) {
            for (int appWidgetId : appWidgetIds) {
                long taskId = appPrefs.getAppWidgetValue(appWidgetId);
                // Instances showing other tasks are skipped, since only the last session's task
                // has a changing time.
                if (taskId == session.getTaskId()) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_small);
                    setTimeText(views, tracker.getCachedTime(taskId));
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }

        } else {
            // Pre-API-11 path: the stores are fetched once before the loop, and each matching
            // instance is rebuilt in full, with the error layout if a lookup throws.
            TaskStore taskStore = TaskStore.getInstance(context);
            GroupCache groupCache = GroupCache.getInstance(context);
            CategoryCache categoryCache = CategoryCache.getInstance(context);

            for (int appWidgetId : appWidgetIds) {
                long taskId = appPrefs.getAppWidgetValue(appWidgetId);
                if (taskId == session.getTaskId()) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_small);
                    try {
                        Task task = taskStore.getTask(taskId);
                        Group group = groupCache.getGroup(task.getGroupId());
                        Category category = categoryCache.getCategory(group.getCategoryId());
                        PlayState state = resolveState(recordManager, taskId);
                        bindTaskViews(context, views, category, task, state, appWidgetId, tracker.getCachedTime(taskId));

                    } catch (IllegalStateException e) {
                        bindErrorViews(context, views, appWidgetId);
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The parent's `onUpdate` runs first, and each instance is then rebound here, so this
        // binding is what remains on screen.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (appWidgetIds.length == 0) {
            return;
        }

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        String packageName = context.getPackageName();
        CategoryCache categoryCache = CategoryCache.getInstance(context);
        GroupCache groupCache = GroupCache.getInstance(context);
        TaskStore taskStore = TaskStore.getInstance(context);
        RecordManager recordManager = RecordManager.getInstance(context);
        StudyTimeTracker tracker = StudyTimeTracker.getInstance(context);
        for(int appWidgetId: appWidgetIds) {
            // The task id stored for this instance selects what the widget shows; the services
            // were fetched once above and are reused on each pass.
            long taskId = appPrefs.getAppWidgetValue(appWidgetId);
            RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_small);
            try {
                Task task = taskStore.getTask(taskId);
                Group group = groupCache.getGroup(task.getGroupId());
                Category category = categoryCache.getCategory(group.getCategoryId());
                PlayState state = resolveState(recordManager, taskId);
                bindTaskViews(context, views, category, task, state, appWidgetId, tracker.getCachedTime(taskId));
            } catch (IllegalStateException e) {
                bindErrorViews(context, views, appWidgetId);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
