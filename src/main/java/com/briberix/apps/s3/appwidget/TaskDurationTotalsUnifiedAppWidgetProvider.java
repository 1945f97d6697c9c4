/*
 * Extends the unified task-duration widget with a layout that also shows study and etc totals from
 * StudyTimeTracker, each split into hour-minute and second texts. Each total's background opens a
 * task picker filtered to that category. The base bind methods are overridden to add these pieces
 * after the inherited content. refreshDuration redraws the time fields and totals through partial
 * updates on API 11 and up, and rebinds the whole view below that.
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

public class TaskDurationTotalsUnifiedAppWidgetProvider extends TaskDurationUnifiedAppWidgetProvider {

  /**
   * Wires one total's background to dialog 11 in category mode, with the category's id and the
   * given task id. When getIdByType throws IllegalStateException for that type, the method returns
   * and sets no click for that view.
   */
  private static void bindCategoryClick(Context context,
      RemoteViews views, int resId, CategoryType type, long taskId) {
    CategoryCache categoryCache = CategoryCache.getInstance(context);
    long categoryId;
    try {
      categoryId = categoryCache.getIdByType(type);
    } catch (IllegalStateException e) {
      return;
    }
    Intent intent = new Intent(context, DialogActivity.class);
    // The category id in the action keeps the study and etc PendingIntents distinct. Without it,
    // the second FLAG_UPDATE_CURRENT call would overwrite the first one's extras. The prefix keeps
    // it apart from the widget-id actions of other widgets.
    intent.setAction("category_" + categoryId);
    intent.putExtra("extra_dialog_id", 11);
    intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());
    intent.putExtra("extra_id", categoryId);
    intent.putExtra("extra_task_id", taskId);
    intent.putExtra("extra_is_called_from_appwidget", true);
    views.setOnClickPendingIntent(resId,
        PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT));
  }

  private static void setCategoryClicks(Context context,
      RemoteViews views, long taskId) {
    bindCategoryClick(context, views, R.id.study_background, CategoryType.STUDY, taskId);
    bindCategoryClick(context, views, R.id.etc_background, CategoryType.ETC, taskId);
  }

  /**
   * Each total is formatted twice from the same millis, with formatHm for the hour-minute view and
   * formatS for the seconds view.
   */
  private static void bindTotals(RemoteViews views, StudyTimeTracker tracker) {
    String hm = ElapsedTimeFormatter.formatHm(tracker.getStudyMillis());
    String s = ElapsedTimeFormatter.formatS(tracker.getStudyMillis());
    views.setTextViewText(R.id.study_hour_min, hm);
    views.setTextViewText(R.id.study_sec, s);
    hm = ElapsedTimeFormatter.formatHm(tracker.getEtcMillis());
    s = ElapsedTimeFormatter.formatS(tracker.getEtcMillis());
    views.setTextViewText(R.id.etc_hour_min, hm);
    views.setTextViewText(R.id.etc_sec, s);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.appwidget_task_duration_totals;
  }

  @Override
  protected void bindDefaultView(Context context, RemoteViews views) {
    super.bindDefaultView(context, views);
    setCategoryClicks(context, views, -1);
    bindTotals(views, StudyTimeTracker.getInstance(context));
  }

  @Override
  protected void bindFullView(Context context, RemoteViews views,
      Category category, Task task, Session current, long elapsed,
          long activeTaskId) {
    super.bindFullView(context, views, category, task, current, elapsed,
        activeTaskId);
    setCategoryClicks(context, views, activeTaskId);
    bindTotals(views, StudyTimeTracker.getInstance(context));
  }

  @Override
  protected void refreshDuration(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
        new ComponentName(context, this.getClass()));
    if (appWidgetIds.length == 0) return;
    String packageName = context.getPackageName();
    RecordManager recordManager = RecordManager.getInstance(context);
    Session current = recordManager.getLast();
    RemoteViews views;
    StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
    // Partial path: setEmptyTime and clearTimes, or setTimeText and setTimes, rewrite the time
    // fields, and the totals are refreshed on each call. Click targets stay as the last full
    // update set them.
    if (Build.VERSION.SDK_INT >= 11) {
      if (current == null || current.getState() == PlayState.STOPPED) {
        for (int appWidgetId : appWidgetIds) {
          views = new RemoteViews(packageName,
              R.layout.appwidget_task_duration_totals);
          setEmptyTime(views);
          clearTimes(views);
          bindTotals(views, studyTimeTracker);
          appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
      } else {
        for (int appWidgetId : appWidgetIds) {
          views = new RemoteViews(packageName,
              R.layout.appwidget_task_duration_totals);
          setTimeText(views, recordManager.getElapsed());
          setTimes(views, current);
          bindTotals(views, studyTimeTracker);
          appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
      }
    } else {
      // Below API 11 each call rebuilds the full view. Task, group and category are resolved once
      // for all ids. Any exception during lookup or binding switches every id to the default view,
      // including ids already updated.
      if (current == null || current.getState() == PlayState.STOPPED) {
        for (int appWidgetId : appWidgetIds) {
          views = new RemoteViews(packageName,
              R.layout.appwidget_task_duration_totals);
          bindDefaultView(context, views);
          appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        return;
      }
      try {
        TaskStore taskStore = TaskStore.getInstance(context);
        Task task = taskStore.getTask(current.getTaskId());
        GroupCache groupCache = GroupCache.getInstance(context);
        Group group = groupCache.getGroup(task.getGroupId());
        CategoryCache categoryCache = CategoryCache.getInstance(context);
        Category category = categoryCache.getCategory(group.getCategoryId());
        long activeTaskId = getActiveTaskId(recordManager);
        for (int appWidgetId : appWidgetIds) {
          views = new RemoteViews(packageName,
              R.layout.appwidget_task_duration_totals);
          bindFullView(context, views, category, task, current,
              recordManager.getElapsed(), activeTaskId);
          appWidgetManager.updateAppWidget(appWidgetId, views);
        }
      } catch (Exception e) {
        for (int appWidgetId : appWidgetIds) {
          views = new RemoteViews(packageName,
              R.layout.appwidget_task_duration_totals);
          bindDefaultView(context, views);
          appWidgetManager.updateAppWidget(appWidgetId, views);
        }
      }
    }
  }
}
