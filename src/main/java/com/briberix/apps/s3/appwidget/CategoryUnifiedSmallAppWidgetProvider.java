/*
 * Shows the same study and etc times as the unified widget, but with no buttons; tapping a panel
 * opens DialogActivity, and what the dialog receives depends on that category's play state.
 * onUpdate builds full layouts with times and tap handlers, and so does refreshDuration before
 * Honeycomb. On later platforms refreshDuration sends only the time texts as a partial update,
 * keeping the tap handlers from the last full update.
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

public class CategoryUnifiedSmallAppWidgetProvider extends TimerWidgetBase {

    // The current play state applies only if the last recorded task belongs to the given category.
    private PlayState getCategoryPlayState(Context context, RecordManager recordManager, CategoryType categoryType) {
        // Example: PLAYING with the last task in a STUDY group gives STUDY PLAYING and ETC
        // STOPPED.
        PlayState result = recordManager.getState();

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
            // Any exception in the lookup chain treats the category as stopped, so its panel falls
            // back to the selection dialog.
            return PlayState.STOPPED;
        }

        if (categoryType != lastCategory.getType()) {
            result = PlayState.STOPPED;
        }

        return result;
    }

    private static void setDialogClickIntent(Context context, RemoteViews views, int appwidgetId, int viewId, CategoryType categoryType, PlayState playState) {
        CategoryCache cache = CategoryCache.getInstance(context);
        long extraId;
        try {
            // An unresolvable category type leaves its panel without a tap handler.
            extraId = cache.getIdByType(categoryType);
        }
        catch (IllegalStateException e) {
            return;
        }

        Intent intent = new Intent(context, DialogActivity.class);
        // The widget id and category id in the action keep each panel's PendingIntent distinct,
        // e.g. "7_3", so FLAG_UPDATE_CURRENT does not overwrite another panel's extras.
        intent.setAction(Integer.toString(appwidgetId) + "_" + Long.toString(extraId));
        intent.putExtra("extra_is_called_from_appwidget", true);

        // A stopped category asks the dialog for category selection and passes the category id. An
        // active one passes dialog id 32 and the play state's own value instead, without a
        // category id.
        if (playState == PlayState.STOPPED) {
            intent.putExtra("extra_dialog_id", 11);
            intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());
            intent.putExtra("extra_id", extraId);
        }
        else {
            intent.putExtra("extra_dialog_id", 32);
            intent.putExtra("extra_type_value", playState.getValue());
        }

        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void setCategoryClicks(Context context, RemoteViews views, int appwidgetId, PlayState studyPlayState, PlayState etcPlayState) {
        setDialogClickIntent(context, views, appwidgetId, R.id.study_background, CategoryType.STUDY, studyPlayState);
        setDialogClickIntent(context, views, appwidgetId, R.id.etc_background, CategoryType.ETC, etcPlayState);
    }

    private static void updateCategoryViews(Context context, RemoteViews views, int appwidgetId, PlayState studyPlayState, PlayState etcPlayState, StudyTimeTracker studyTimeTracker) {
        // No controls are set here because this layout gets only times and tap handlers.
        setTimeTexts(views, studyTimeTracker);
        setCategoryClicks(context, views, appwidgetId, studyPlayState, etcPlayState);
    }

    private static void setTimeTexts(RemoteViews views, StudyTimeTracker studyTimeTracker) {
        String hourMin = ElapsedTimeFormatter.formatHm(studyTimeTracker.getStudyMillis());
        String sec = ElapsedTimeFormatter.formatS(studyTimeTracker.getStudyMillis());
        views.setTextViewText(R.id.study_hour_min, hourMin);
        views.setTextViewText(R.id.study_sec, sec);

        hourMin = ElapsedTimeFormatter.formatHm(studyTimeTracker.getEtcMillis());
        sec = ElapsedTimeFormatter.formatS(studyTimeTracker.getEtcMillis());
        views.setTextViewText(R.id.etc_hour_min, hourMin);
        views.setTextViewText(R.id.etc_sec, sec);
    }

    @Override
    protected void refreshDuration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName target = new ComponentName(context, CategoryUnifiedSmallAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(target);
        // Nothing to do when no widget of this provider is placed.
        if (appWidgetIds.length == 0) {
            return;
        }
        StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
        String packageName = context.getPackageName();
        // From Honeycomb on, only the time texts are merged in, so tap handlers keep the play
        // state from the last full update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (int id : appWidgetIds) {
                RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified_small);
                setTimeTexts(views, studyTimeTracker);
                appWidgetManager.partiallyUpdateAppWidget(id, views);
            }
        }
        else {
            // Before Honeycomb each refresh is a full update, so play states are recomputed and
            // tap handlers rebuilt every tick.
            RecordManager recordManager = RecordManager.getInstance(context);
            PlayState studyPlayState = getCategoryPlayState(context, recordManager, CategoryType.STUDY);
            PlayState etcPlayState = getCategoryPlayState(context, recordManager, CategoryType.ETC);
            for (int id : appWidgetIds) {
                RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified_small);
                updateCategoryViews(context, views, id, studyPlayState, etcPlayState, studyTimeTracker);
                appWidgetManager.updateAppWidget(id, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base class update runs first; the full layouts below are applied after it.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (appWidgetIds.length == 0) {
            return;
        }
        // Both play states are computed once and reused for every widget id in the batch.
        RecordManager recordManager = RecordManager.getInstance(context);
        PlayState studyPlayState = getCategoryPlayState(context, recordManager, CategoryType.STUDY);
        PlayState etcPlayState = getCategoryPlayState(context, recordManager, CategoryType.ETC);
        StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
        String packageName = context.getPackageName();
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_category_unified_small);
            updateCategoryViews(context, views, id, studyPlayState, etcPlayState, studyTimeTracker);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
