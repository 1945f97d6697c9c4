/*
 * Renders the last recorded session's task into one widget layout: a thumbnail built from task,
 * group and category colors, the elapsed time drawn as a bitmap, and backgrounds and click targets
 * chosen by play state. onUpdate and refreshDuration both start from RecordManager.getLast() and
 * StudyTimeTracker. A missing session, an empty tracker or any exception while binding switches to
 * an idle view with a blank thumbnail and 00:00:00. On API 11 and up the refresh rewrites only the
 * duration bitmap through partiallyUpdateAppWidget; below that every refresh rebuilds the whole
 * widget.
 */
package com.briberix.apps.s3.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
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
import com.briberix.apps.s3.notification.BitmapCache;
import com.briberix.apps.s3.notification.ThumbnailCache;
import com.briberix.apps.sc.R;

/**
 * Widget showing the current session's task, with its thumbnail and elapsed time. Every placed
 * instance gets the same content.
 */
public class MultiTaskAppWidgetProvider extends TimerWidgetBase {

  /**
   * Full rebuild path. A null session and an empty tracker both give the idle view. So does any
   * exception from the task branch, which then rewrites every id with the idle view, including ids
   * the loop had already filled with task content before the failure.
   */
  private void updateWidgets(Context context,
      AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    RecordManager recordManager = RecordManager.getInstance(context);
    Session current = recordManager.getLast();
    if (current == null) {
      showIdleWidgets(context, appWidgetManager, appWidgetIds);
    } else {
      StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
      if (studyTimeTracker.isEmpty()) {
        showIdleWidgets(context, appWidgetManager, appWidgetIds);
      } else {
        try {
          updateWidgetsWithTask(context, appWidgetManager, appWidgetIds,
              current, studyTimeTracker);
        } catch (Exception e) {
          showIdleWidgets(context, appWidgetManager, appWidgetIds);
        }
      }
    }
  }

  /**
   * Task, group and category are looked up once from the session's task id and shared by every
   * widget in the loop. A failing lookup therefore throws before any widget is updated and leaves
   * the fallback to updateWidgets.
   */
  private void updateWidgetsWithTask(Context context,
      AppWidgetManager appWidgetManager, int[] appWidgetIds,
      Session current, StudyTimeTracker studyTimeTracker) {
    String packageName = context.getPackageName();
    int n = TaskStore.getInstance(context).count();
    // The cache limit is twice the task count, e.g. 5 tasks give 10. The value goes unchanged to
    // the text bitmap cache.
    int cacheLimit = n * 2;
    Task task = TaskStore.getInstance(context).getTask(current.getTaskId());
    Group group = GroupCache.getInstance(context).getGroup(task.getGroupId());
    Category cat = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_multi_task);
      // Thumbnail at size 140 from the task color, the group color, one fixed color for STUDY
      // categories and another for every other type, and the task initial.
      views.setImageViewBitmap(R.id.icon,
          ThumbnailCache.getInstance().getThumbnail(context,
              140, task.getColor(), group.getColor(),
                  cat.getType() == CategoryType.STUDY ?
                      0xff80a2c6 : 0xffc47171,
                      task.getInitial()));
      // The tracker's cached time for this task is formatted as hours, minutes and seconds and
      // drawn into a bitmap rather than set as text.
      views.setImageViewBitmap(R.id.duration,
          BitmapCache.getInstance().getTextBitmap(context,
              cacheLimit, 140, ElapsedTimeFormatter.formatHms(
                  studyTimeTracker.getCachedTime(task.getId()))));
      PlayState playState = current.getState();
      // PLAYING puts the category drawable on the whole background. PAUSED moves it onto the
      // duration alone, over the plain widget background. Any other state, STOPPED included,
      // clears both with resource 0. Every case sets both views, so a state change never leaves an
      // old background in place.
      switch (playState) {
      case PLAYING:
        views.setInt(R.id.background, "setBackgroundResource",
            cat.getType() == CategoryType.STUDY ?
            R.drawable.bg_widget_study : R.drawable.bg_widget_etc);
        views.setInt(R.id.duration, "setBackgroundResource", 0);
        break;

      case PAUSED:
        views.setInt(R.id.background, "setBackgroundResource", R.drawable.bg_widget);
        views.setInt(R.id.duration, "setBackgroundResource",
            cat.getType() == CategoryType.STUDY ?
            R.drawable.bg_widget_study : R.drawable.bg_widget_etc);
        break;

      default:
        views.setInt(R.id.background, "setBackgroundResource", 0);
        views.setInt(R.id.duration, "setBackgroundResource", 0);
        break;
      }
      PendingIntent iconClick;
      // A running or paused session opens dialog 32 with the play state and task id. The widget id
      // as action keeps each widget's PendingIntent distinct: request code 0 is shared and extras
      // do not count when intents are matched, so under FLAG_UPDATE_CURRENT a shared one would
      // have its extras overwritten.
      if (playState != PlayState.STOPPED) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.setAction(Integer.toString(appWidgetId));
        intent.putExtra("extra_dialog_id", 32);
        intent.putExtra("extra_type_value", playState.getValue());
        intent.putExtra("extra_is_called_from_appwidget", true);
        intent.putExtra("extra_task_id", task.getId());
        iconClick = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
        intent.putExtra("extra_is_called_from_appwidget", true);
        iconClick  = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
      }
      views.setOnClickPendingIntent(R.id.icon, iconClick);
      // The duration opens MainActivity. With flags 0, an existing matching PendingIntent is
      // returned unchanged.
      Intent mainIntent = new Intent(context, MainActivity.class);
      PendingIntent durationClick =
          PendingIntent.getActivity(context, 0, mainIntent, 0);
      views.setOnClickPendingIntent(R.id.duration, durationClick);
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Idle view: a thumbnail from fixed white, light gray and dark gray with a null initial, a
   * 00:00:00 duration, both backgrounds cleared, and the same click targets as a stopped session.
   */
  private void showIdleWidgets(Context context,
      AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    String packageName = context.getPackageName();
    int n = TaskStore.getInstance(context).count();
    int cacheLimit = n * 2;
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_multi_task);
      views.setImageViewBitmap(R.id.icon, ThumbnailCache.getInstance().getThumbnail(
          context, 140, Color.WHITE, Color.LTGRAY,
              Color.DKGRAY, null));
      views.setImageViewBitmap(R.id.duration,
          BitmapCache.getInstance().getTextBitmap(context,
              cacheLimit, 140, "00:00:00"));
      views.setInt(R.id.background, "setBackgroundResource", 0);
      views.setInt(R.id.duration, "setBackgroundResource", 0);
      Intent intent = new Intent(context, DialogActivity.class);
      intent.putExtra("extra_dialog_id", 11);
      intent.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
      intent.putExtra("extra_is_called_from_appwidget", true);
      PendingIntent iconClick = PendingIntent.getActivity(context, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      views.setOnClickPendingIntent(R.id.icon, iconClick);
      Intent mainIntent = new Intent(context, MainActivity.class);
      PendingIntent durationClick = PendingIntent.getActivity(context, 0, mainIntent, 0);
      views.setOnClickPendingIntent(R.id.duration, durationClick);
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Duration-only refresh. partiallyUpdateAppWidget exists from API 11, hence the annotation. It
   * merges these views into the widget's current layout, so the thumbnail, backgrounds and click
   * targets from the last full update stay. Only the task is looked up here, and its exceptions
   * reach refreshDurations.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void refreshDurationWithTask(Context context,
      AppWidgetManager appWidgetManager, int[] appWidgetIds,
      Session current, StudyTimeTracker studyTimeTracker) {
    String packageName = context.getPackageName();
    int n = TaskStore.getInstance(context).count();
    int cacheLimit = n * 2;
    Task task = TaskStore.getInstance(context).getTask(current.getTaskId());
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_multi_task);
      views.setImageViewBitmap(R.id.duration,
          BitmapCache.getInstance().getTextBitmap(context,
              cacheLimit, 140, ElapsedTimeFormatter.formatHms(
                  studyTimeTracker.getCachedTime(task.getId()))));
      appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Mirrors updateWidgets for the partial path. A null session, an empty tracker or any exception
   * shows 00:00:00 and leaves the rest of the widget as last drawn.
   */
  private void refreshDurations(Context context,
      AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    RecordManager recordManager = RecordManager.getInstance(context);
    Session current = recordManager.getLast();
    if (current == null) {
      showIdleDuration(context, appWidgetManager, appWidgetIds);
    } else {
      StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
      if (studyTimeTracker.isEmpty()) {
        showIdleDuration(context, appWidgetManager, appWidgetIds);
      } else {
        try {
          refreshDurationWithTask(context, appWidgetManager, appWidgetIds,
              current, studyTimeTracker);
        } catch (Exception e) {
          showIdleDuration(context, appWidgetManager, appWidgetIds);
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void showIdleDuration(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    String packageName = context.getPackageName();
    int n = TaskStore.getInstance(context).count();
    int cacheLimit = n * 2;
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(packageName,
          R.layout.appwidget_multi_task);
      views.setImageViewBitmap(R.id.duration,
          BitmapCache.getInstance().getTextBitmap(context,
              cacheLimit, 140, "00:00:00"));
      appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Looks up the placed ids of the runtime class, so a subclass refreshes only its own widgets,
   * and returns early when none are placed. SDK 11 is the level where partial updates become
   * available; older devices fall back to the full rebuild.
   */
  @Override
  protected void refreshDuration(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
    if (appWidgetIds.length == 0) return;
    if (Build.VERSION.SDK_INT >= 11) {
      refreshDurations(context, appWidgetManager, appWidgetIds);
    } else {
      updateWidgets(context, appWidgetManager, appWidgetIds);
    }
  }

  /**
   * Runs the base onUpdate first, then rebuilds the given ids, doing nothing more when the array
   * is empty.
   */
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    if (appWidgetIds.length == 0) return;
    updateWidgets(context, appWidgetManager, appWidgetIds);
  }
}
