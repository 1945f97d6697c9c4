/*
 * Draws a two-panel widget, study and etc, with each panel showing its elapsed time. Only a panel
 * whose category holds the last session (and while not STOPPED) gets stop and pause/replay
 * buttons. onUpdate and the pre-Honeycomb refresh build full layouts: per-category play state from
 * getCategoryPlayState, then controls, time texts and tap handlers through updateCategoryViews. On
 * Honeycomb and later, refreshDuration sends only new time texts as a partial update, so the
 * buttons keep whatever the last full update set. Button taps broadcast local actions to this
 * provider; panel taps open DialogActivity with a category selection request.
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
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.sc.R;

public class CategoryUnifiedAppWidgetProvider extends TimerWidgetBase {

    // The current play state applies only if the last recorded task belongs to the given category.
    private PlayState getCategoryPlayState(Context context, RecordManager recordManager, CategoryType categoryType) {
        // Example: state PAUSED with the last task in an ETC group gives ETC PAUSED and STUDY
        // STOPPED.
        PlayState result = recordManager.getState();

        // Nothing is running, so every category is stopped and the session, task, group and
        // category lookups are skipped.
        if (result == PlayState.STOPPED) {
            return result;
        }

        Category lastCategory;
        try {
            Session lastSession = recordManager.getLast();
            TaskStore taskStore = TaskStore.getInstance(context);
            Task lastTask = taskStore.getTask(lastSession.getTaskId());
            Group lastGroup = GroupCache.getInstance(context).getGroup(lastTask.getGroupId());
            lastCategory = CategoryCache.getInstance(context).getCategory(lastGroup.getCategoryId());
        }
        catch (Exception e) {
            // Any exception while walking session to task to group to category, including a
            // NullPointerException if a lookup yields null, hides this panel's controls instead of
            // failing the whole update.
            return PlayState.STOPPED;
        }

        if (categoryType != lastCategory.getType()) {
            result = PlayState.STOPPED;
        }

        return result;
    }

    private static void setDialogClickIntent(Context context, RemoteViews views, int appwidgetId, int viewId, CategoryType categoryType, long extraTaskId) {
        CategoryCache cache = CategoryCache.getInstance(context);
        long extraId;
        // If no category of this type can be resolved, the panel gets no tap handler at all.
        try {
            extraId = cache.getIdByType(categoryType);
        }
        catch (IllegalStateException e) {
            return;
        }

        Intent intent = new Intent(context, DialogActivity.class);
        // The action makes each intent distinct per widget and category, e.g. widget 7 and
        // category 3 give "7_3". Without it, request code 0 plus FLAG_UPDATE_CURRENT would make
        // every panel share one PendingIntent carrying the last extras written.
        intent.setAction(Integer.toString(appwidgetId) + "_" + Long.toString(extraId));
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());
        intent.putExtra("extra_id", extraId);
        // Both panels carry the same task id, the one getActiveTaskId returned for this update.
        intent.putExtra("extra_task_id", extraTaskId);
        intent.putExtra("extra_is_called_from_appwidget", true);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void setCategoryClicks(Context context, RemoteViews views, int appwidgetId, long taskId) {
        setDialogClickIntent(context, views, appwidgetId, R.id.study_background, CategoryType.STUDY, taskId);
        setDialogClickIntent(context, views, appwidgetId, R.id.etc_background, CategoryType.ETC, taskId);
    }

    /**
     * Writes buttons, times and tap handlers into the same RemoteViews, so the single
     * updateAppWidget that follows replaces the whole layout state.
     */
    private static void updateCategoryViews(Context context, RemoteViews views, int appwidgetId, long taskId, PlayState studyPlayState, PlayState etcPlayState, StudyTimeTracker studyTimeTracker) {
        setControls(context, views, studyPlayState, etcPlayState);
        setTimeTexts(views, studyTimeTracker);
        setCategoryClicks(context, views, appwidgetId, taskId);
    }

    private static void setStudyControls(Context context, RemoteViews views, PlayState playState) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the panel layout does not shift
        // when playback starts or stops.
        if (playState == PlayState.STOPPED) {
            views.setViewVisibility(R.id.study_stop, View.INVISIBLE);
            views.setViewVisibility(R.id.study_pause_or_replay, View.INVISIBLE);
        }
        else {
            // The stop button appears in every state except STOPPED.
            setControlAction(context, views, "local.action.STOP", R.id.study_stop);
            views.setViewVisibility(R.id.study_stop, View.VISIBLE);

            // PLAYING shows pause; any other non-stopped state shows replay with the matching
            // action.
            if (playState == PlayState.PLAYING) {
                views.setImageViewResource(R.id.study_pause_or_replay, R.drawable.ic_widget_pause);
                setControlAction(context, views, "local.action.PAUSE", R.id.study_pause_or_replay);
            }
            else {
                views.setImageViewResource(R.id.study_pause_or_replay, R.drawable.ic_widget_replay);
                setControlAction(context, views, "local.action.REPLAY", R.id.study_pause_or_replay);
            }
            views.setViewVisibility(R.id.study_pause_or_replay, View.VISIBLE);
        }
    }

    private static void setControls(Context context, RemoteViews views, PlayState studyPlayState, PlayState etcPlayState) {
        setStudyControls(context, views, studyPlayState);
        setEtcControls(context, views, etcPlayState);
    }

    private static void setControlAction(Context context, RemoteViews views, String action, int viewId) {
        // Explicit component plus action makes the broadcast return to this provider. STOP, PAUSE
        // and REPLAY differ by action, so each gets its own PendingIntent, while the study and etc
        // stop buttons share one identical intent.
        Intent intent = new Intent(context, CategoryUnifiedAppWidgetProvider.class);
        intent.setAction(action);
        views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, 0, intent, 0));
    }

    private static void setTimeTexts(RemoteViews views, StudyTimeTracker studyTimeTracker) {
        // Each total is split into an hour-minute text and a second text, written to separate
        // views.
        String hourMin = ElapsedTimeFormatter.formatHm(studyTimeTracker.getStudyMillis());
        String sec = ElapsedTimeFormatter.formatS(studyTimeTracker.getStudyMillis());
        views.setTextViewText(R.id.study_hour_min, hourMin);
        views.setTextViewText(R.id.study_sec, sec);

        hourMin = ElapsedTimeFormatter.formatHm(studyTimeTracker.getEtcMillis());
        sec = ElapsedTimeFormatter.formatS(studyTimeTracker.getEtcMillis());
        views.setTextViewText(R.id.etc_hour_min, hourMin);
        views.setTextViewText(R.id.etc_sec, sec);
    }

    private static void setEtcControls(Context context, RemoteViews views, PlayState playState) {
        if (playState == PlayState.STOPPED) {
            views.setViewVisibility(R.id.etc_stop, View.INVISIBLE);
            views.setViewVisibility(R.id.etc_pause_or_replay, View.INVISIBLE);
        }
        else {
            setControlAction(context, views, "local.action.STOP", R.id.etc_stop);
            views.setViewVisibility(R.id.etc_stop, View.VISIBLE);

            if (playState == PlayState.PLAYING) {
                views.setImageViewResource(R.id.etc_pause_or_replay, R.drawable.ic_widget_pause);
                setControlAction(context, views, "local.action.PAUSE", R.id.etc_pause_or_replay);
            }
            else {
                views.setImageViewResource(R.id.etc_pause_or_replay, R.drawable.ic_widget_replay);
                setControlAction(context, views, "local.action.REPLAY", R.id.etc_pause_or_replay);
            }
            views.setViewVisibility(R.id.etc_pause_or_replay, View.VISIBLE);
        }
    }

    @Override
    protected void refreshDuration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName target = new ComponentName(context, CategoryUnifiedAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(target);
        // No widget of this provider is placed, so there is nothing to refresh.
        if (appWidgetIds.length == 0) {
            return;
        }
        StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
        String packageName = context.getPackageName();
        // partiallyUpdateAppWidget exists from Honeycomb on and merges only the time texts into
        // the existing widget, leaving buttons and tap handlers as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (int id : appWidgetIds) {
                // A fresh RemoteViews per widget keeps the actions queued for one widget from
                // being sent to another.
                RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified);
                setTimeTexts(views, studyTimeTracker);
                appWidgetManager.partiallyUpdateAppWidget(id, views);
            }
        }
        else {
            // Before Honeycomb only full updates exist, so play state, buttons and tap handlers
            // are rebuilt on every refresh tick.
            RecordManager recordManager = RecordManager.getInstance(context);
            long taskId = getActiveTaskId(recordManager);
            PlayState studyPlayState = getCategoryPlayState(context, recordManager, CategoryType.STUDY);
            PlayState etcPlayState = getCategoryPlayState(context, recordManager, CategoryType.ETC);
            for (int id : appWidgetIds) {
                RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified);
                updateCategoryViews(context, views, id, taskId, studyPlayState, etcPlayState, studyTimeTracker);
                appWidgetManager.updateAppWidget(id, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base class runs its own update work first; the full layout built below is applied
        // after it.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // An empty id array means there are no widgets to draw, so the record lookups are skipped.
        if (appWidgetIds.length == 0) {
            return;
        }
        // Task id and both play states are computed once and shared by every widget id in this
        // batch.
        RecordManager recordManager = RecordManager.getInstance(context);
        long taskId = getActiveTaskId(recordManager);
        PlayState studyPlayState = getCategoryPlayState(context, recordManager, CategoryType.STUDY);
        PlayState etcPlayState = getCategoryPlayState(context, recordManager, CategoryType.ETC);
        StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
        String packageName = context.getPackageName();
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified);
            updateCategoryViews(context, views, id, taskId, studyPlayState, etcPlayState, studyTimeTracker);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
