/*
 * Drives a home-screen widget bound to one task per instance; the task id for each widget id is
 * read from `AppPrefs`. Each render resolves task, group, category and play state, then passes
 * them to `bindTaskViews`, which sets background, title with controls, task colour and the
 * tracker's cached time. An `IllegalStateException` along the way switches that instance to error
 * views. `updateWidget` renders one instance on demand, `onUpdate` renders every instance the
 * system passes, and `refreshDuration` redraws only instances showing the last session's task.
 * Taps come back to this provider as broadcasts or open `MainActivity`.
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

import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.sc.R;

public class TaskIndividualAppWidgetProvider extends PlaybackWidgetProvider {

    /**
     * Renders one instance for an explicit `taskId` rather than the one stored in `AppPrefs`. The
     * views are pushed after the catch, so an instance whose lookup fails still receives the error
     * layout.
     */
    public static void updateWidget(Context context, int appWidgetId, long taskId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // only update widgets that belong to this provider
        if (!isProviderOf(appWidgetManager, appWidgetId, TaskIndividualAppWidgetProvider.class.getName())) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_task);
        try {
            TaskStore taskStore = TaskStore.getInstance(context);
            Task task = taskStore.getTask(taskId);

            GroupCache groupCache = GroupCache.getInstance(context);
            Group group = groupCache.getGroup(task.getGroupId());

            CategoryCache categoryCache = CategoryCache.getInstance(context);
            Category category = categoryCache.getCategory(group.getCategoryId());

            StudyTimeTracker tracker = StudyTimeTracker.getInstance(context);
            RecordManager recordManager = RecordManager.getInstance(context);
            PlayState state = resolveState(recordManager, taskId);

            // The displayed time comes from `StudyTimeTracker`'s cache for this task, not from
            // `RecordManager`'s elapsed count.
            bindTaskViews(context, views, category, task, state, appWidgetId, tracker.getCachedTime(taskId));

        } catch (IllegalStateException e) {
            bindErrorViews(context, views, appWidgetId);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Error-path title: neutral background, the generic task label, a tap opening `MainActivity`,
     * and both controls hidden.
     */
    private static void bindDefaultTitle(Context context, RemoteViews views) {
        views.setInt(R.id.title, "setBackgroundResource", R.drawable.bg_widget);
        views.setTextViewText(R.id.name, context.getString(R.string.task));
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.name, pendingIntent);
        hideControls(views);
    }

    private static void bindBackground(Context context, RemoteViews views, Category category, PlayState state, int appWidgetId) {
        Intent intent = new Intent(context, TaskIndividualAppWidgetProvider.class);
        // Putting the widget id in the action gives each instance its own `PendingIntent`.
        // Matching ignores extras, so with a shared action `FLAG_UPDATE_CURRENT` would overwrite
        // one widget's extras with another's.
        intent.setAction("local.action.PLAY_" + appWidgetId);

        PendingIntent pendingIntent;
        // An active task tints the background with its category resource; a stopped one gets the
        // plain widget background.
        if (state != PlayState.STOPPED) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setInt(R.id.background, "setBackgroundResource", getBackgroundResource(category));
        } else {
            // Only the stopped branch attaches `EXTRA_APPWIDGET_ID`, so a tap on an idle widget
            // carries its instance id, while an active widget sends the bare action.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setInt(R.id.background, "setBackgroundResource", R.drawable.bg_widget);
        }
        views.setOnClickPendingIntent(R.id.background, pendingIntent);
    }

    /**
     * Category background and task name go on the title bar, a tap on the name opens
     * `MainActivity`, and then the controls are set up for the state.
     */
    private static void bindTitle(Context context, RemoteViews views, Category category, Task task, PlayState state) {
        views.setInt(R.id.title, "setBackgroundResource", getBackgroundResource(category));
        views.setTextViewText(R.id.name, task.getName());

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.name, pendingIntent);
        bindControls(context, views, state);
    }

    /**
     * Shared by `updateWidget`, `refreshDuration` and `onUpdate`, so each render path sets
     * background, title and controls, colour and time in the same order.
     */
    private static void bindTaskViews(Context context, RemoteViews views, Category category, Task task, PlayState state, int appWidgetId, long time) {
        bindBackground(context, views, category, state, appWidgetId);
        bindTitle(context, views, category, task, state);
        setTaskColor(views, task);
        setTimeText(views, time);
    }

    /**
     * `STOPPED` hides both buttons. Otherwise stop is wired to STOP, and `PLAYING` shows pause
     * wired to PAUSE. Any other non-stopped state shows replay wired to REPLAY.
     */
    private static void bindControls(Context context, RemoteViews views, PlayState state) {
        if (state == PlayState.STOPPED) {
            hideControls(views);
        } else {
            views.setViewVisibility(R.id.stop, View.VISIBLE);
            views.setViewVisibility(R.id.pause_or_replay, View.VISIBLE);

            setControlClick(context, views, "local.action.STOP", R.id.stop);

            if (state == PlayState.PLAYING) {
                views.setImageViewResource(R.id.pause_or_replay, R.drawable.ic_widget_pause);
                setControlClick(context, views, "local.action.PAUSE", R.id.pause_or_replay);
            } else {
                views.setImageViewResource(R.id.pause_or_replay, R.drawable.ic_widget_replay);
                setControlClick(context, views, "local.action.REPLAY", R.id.pause_or_replay);
            }
        }
    }

    /**
     * These intents carry no widget id, so every instance sends the same STOP, PAUSE or REPLAY
     * broadcast, with request code 0 and no flags.
     */
    private static void setControlClick(Context context, RemoteViews views, String action, int id) {
        Intent intent = new Intent(context, TaskIndividualAppWidgetProvider.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * Error layout: a tap opens a dialog through `bindDialogClick`, the default title is shown,
     * the stopped colour is applied and the time is emptied.
     */
    private static void bindErrorViews(Context context, RemoteViews views, int appWidgetId) {
        bindDialogClick(context, views, appWidgetId);
        bindDefaultTitle(context, views);
        setStoppedColor(views);
        setEmptyTime(views);
    }

    private static void hideControls(RemoteViews views) {
        // `INVISIBLE` rather than `GONE` keeps the buttons' space, so the layout does not shift
        // when they reappear.
        views.setViewVisibility(R.id.stop, View.INVISIBLE);
        views.setViewVisibility(R.id.pause_or_replay, View.INVISIBLE);
    }

    /***************** overrides *****************/

    @Override
    public void refreshDuration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, TaskIndividualAppWidgetProvider.class);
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
        // From API 11 only the time text is patched with a partial update; background, title and
        // controls stay as last fully bound.
        if (Build.VERSION.SDK_INT >= 11) {
            for (int appWidgetId : appWidgetIds) {
                long taskId = appPrefs.getAppWidgetValue(appWidgetId);
                // Only instances showing the last session's task have a changing time; all others
                // are skipped.
                if (taskId == session.getTaskId()) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task);
                    try {
                        setTimeText(views, tracker.getCachedTime(taskId));
                    } catch (IllegalStateException e) {
                        // When the tracker throws, the field is emptied instead of being left at a
                        // stale value.
                        setEmptyTime(views);
                    }
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }

        } else {
            // Pre-API-11 path: the stores are fetched once before the loop, and each matching
            // instance is fully rebuilt because `updateAppWidget` replaces the whole view.
            TaskStore taskStore = TaskStore.getInstance(context);
            GroupCache groupCache = GroupCache.getInstance(context);
            CategoryCache categoryCache = CategoryCache.getInstance(context);

            for (int appWidgetId : appWidgetIds) {
                long taskId = appPrefs.getAppWidgetValue(appWidgetId);
                if (taskId == session.getTaskId()) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task);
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
        // The parent's `onUpdate` runs first, so the per-task binding below is the last one
        // applied to each instance.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (appWidgetIds.length == 0) {
            return;
        }

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        String packageName = context.getPackageName();
        RecordManager recordManager = RecordManager.getInstance(context);
        TaskStore taskStore = TaskStore.getInstance(context);
        GroupCache groupCache = GroupCache.getInstance(context);
        CategoryCache categoryCache = CategoryCache.getInstance(context);
        StudyTimeTracker tracker = StudyTimeTracker.getInstance(context);

        for(int appWidgetId: appWidgetIds) {
            // The stored value is the task id chosen for this instance, and it drives every lookup
            // below.
            long taskId = appPrefs.getAppWidgetValue(appWidgetId);
            RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task);
            try {
                Task task = taskStore.getTask(taskId);
                Group group = groupCache.getGroup(task.getGroupId());
                Category category = categoryCache.getCategory(group.getCategoryId());
                PlayState state = resolveState(recordManager, taskId);
                bindTaskViews(context, views, category, task, state, appWidgetId, tracker.getCachedTime(taskId));
            } catch (IllegalStateException e) {
                bindErrorViews(context, views, appWidgetId);
            }
            // Pushed after the catch, so each instance gets either its task views or the error
            // layout.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
