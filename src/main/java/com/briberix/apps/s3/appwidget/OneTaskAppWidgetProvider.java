/*
 * Binds each placed widget to one task, whose id AppPrefs stores under that widget's id, and draws
 * that task's thumbnail, elapsed time, play-state backgrounds and click targets. onUpdate and the
 * static updateWidget do a full bind through bindTask and fall back to showNoTask when a lookup
 * throws IllegalStateException. refreshDuration touches only widgets whose stored task is the last
 * session's task. On API 11 and up it rewrites just the duration bitmap, and below that it rebinds
 * fully. The cache limit passed to both bitmap caches is twice the task count.
 */
package com.briberix.apps.s3.appwidget;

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
import com.briberix.apps.s3.common.AppPrefs;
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
import com.briberix.apps.s3.notification.BitmapCache;
import com.briberix.apps.s3.notification.WidgetThumbnailCache;
import com.briberix.apps.sc.R;

public class OneTaskAppWidgetProvider extends PlaybackWidgetProvider {

  /**
   * Full bind of one widget for a given task id, callable outside a provider callback. It returns
   * without change unless isProviderOf accepts the id for this class name. Only
   * IllegalStateException falls back to the no-task view. Any other exception leaves the method
   * before updateAppWidget, so the widget keeps its old content.
   */
  public static void updateWidget(
      Context context, int appWidgetId, long taskId) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    if (!isProviderOf(appWidgetManager, appWidgetId, OneTaskAppWidgetProvider.class.getName())) return;
    int n = TaskStore.getInstance(context).count();
    int cacheLimit = n * 2;
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_one_task);
    try {
      Task task = TaskStore.getInstance(context).getTask(taskId);
      Group group = GroupCache.getInstance(context).getGroup(task.getGroupId());
      Category cat = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
      RecordManager recordManager = RecordManager.getInstance(context);
      PlayState state = resolveState(recordManager, taskId);
      long durationMillis = StudyTimeTracker.getInstance(context).getCachedTime(taskId);
      bindTask(context, cacheLimit, views, cat, group, task, state, appWidgetId, durationMillis);
    } catch (IllegalStateException e) {
      showNoTask(context, cacheLimit, views, appWidgetId);
    }
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * View for a widget whose task cannot be loaded: a thumbnail from white and grays with a null
   * initial, 00:00:00, and a cleared background. The icon opens DialogActivity with only the
   * widget id. The action also carries that id, so each widget gets its own PendingIntent under
   * FLAG_UPDATE_CURRENT.
   */
  private static void showNoTask(Context context,
      int cacheLimit, RemoteViews views, int appWidgetId) {
    views.setImageViewBitmap(R.id.icon,
        WidgetThumbnailCache.getInstance().getThumbnail(
            context, cacheLimit, 140, Color.WHITE,
            Color.LTGRAY,
            Color.DKGRAY, null));
    views.setImageViewBitmap(R.id.duration,
        BitmapCache.getInstance().getTextBitmap(
            context, cacheLimit, 140, "00:00:00"));
    Intent intent = new Intent(context, DialogActivity.class);
    intent.setAction(Integer.toString(appWidgetId));
    intent.putExtra("appWidgetId", appWidgetId);
    views.setOnClickPendingIntent(R.id.icon, PendingIntent
        .getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT));
    Intent mainIntent = new Intent(context, MainActivity.class);
    PendingIntent durationClick = PendingIntent.getActivity(context, 0, mainIntent, 0);
    views.setOnClickPendingIntent(R.id.duration, durationClick);
    views.setInt(R.id.background, "setBackgroundResource", 0);
  }

  /**
   * Used by the partial refresh, which redraws only the duration bitmap.
   */
  private static void bindDuration(Context context,
      int cacheLimit, RemoteViews views, long durationMillis) {
    views.setImageViewBitmap(R.id.duration,
        BitmapCache.getInstance().getTextBitmap(context,
            cacheLimit, 140,
                ElapsedTimeFormatter.formatHms(durationMillis)));
  }

  /**
   * Thumbnail at size 140 from the task and group colors, one fixed color for STUDY categories and
   * another for other types, and the task initial. The duration is drawn from the millis the
   * caller passes.
   */
  private static void bindTask(Context context,
      int cacheLimit, RemoteViews views, Category cat, Group group, Task task,
          PlayState state, int appWidgetId, long durationMillis) {
    views.setImageViewBitmap(R.id.icon,
        WidgetThumbnailCache.getInstance().getThumbnail(
            context, cacheLimit, 140,
            task.getColor(), group.getColor(),
                cat.getType() == CategoryType.STUDY ?
                    0xff80a2c6 :
                        0xffc47171,
                        task.getInitial()));
    views.setImageViewBitmap(R.id.duration,
        BitmapCache.getInstance().getTextBitmap(context,
            cacheLimit, 140,
                ElapsedTimeFormatter.formatHms(durationMillis)));
    int catBkg = 0;
    // PLAYING puts the category drawable on the background. PAUSED keeps the plain widget
    // background and puts the category drawable on the duration instead. Any other state clears
    // both.
    switch (state) {
    case PLAYING:
      catBkg = cat.getType() == CategoryType.STUDY ?
          R.drawable.bg_widget_study : R.drawable.bg_widget_etc;
      views.setInt(R.id.background, "setBackgroundResource", catBkg);
      views.setInt(R.id.duration, "setBackgroundResource", 0);
      break;

    case PAUSED:
      catBkg = cat.getType() == CategoryType.STUDY ?
          R.drawable.bg_widget_study : R.drawable.bg_widget_etc;
      views.setInt(R.id.background, "setBackgroundResource", R.drawable.bg_widget);
      views.setInt(R.id.duration, "setBackgroundResource", catBkg);
      break;

    default:
      views.setInt(R.id.background, "setBackgroundResource", 0);
      views.setInt(R.id.duration, "setBackgroundResource", 0);
      break;
    }
    PendingIntent iconClick;
    // Running or paused: the icon opens dialog 32 with the play state. The widget id as action
    // keeps each widget's PendingIntent separate.
    if (state != PlayState.STOPPED) {
      Intent intent = new Intent(context, DialogActivity.class);
      intent.setAction(Integer.toString(appWidgetId));
      intent.putExtra("extra_dialog_id", 32);
      intent.putExtra("extra_type_value", state.getValue());
      intent.putExtra("extra_is_called_from_appwidget", true);
      iconClick = PendingIntent.getActivity(context, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      // Stopped: the icon broadcasts back to this provider class. The widget id in the action
      // keeps each widget's broadcast PendingIntent separate, and the extra carries the same id to
      // the receiver.
      Intent intent = new Intent(context, OneTaskAppWidgetProvider.class);
      intent.setAction("local.action.PLAY_" + appWidgetId);
      intent.putExtra("appWidgetId", appWidgetId);
      iconClick = PendingIntent.getBroadcast(context, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    }
    views.setOnClickPendingIntent(R.id.icon, iconClick);
    Intent mainIntent = new Intent(context, MainActivity.class);
    PendingIntent durationClick = PendingIntent.getActivity(context, 0, mainIntent, 0);
    views.setOnClickPendingIntent(R.id.duration, durationClick);
  }

  @Override
  protected void refreshDuration(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, OneTaskAppWidgetProvider.class));
    // Returns early when no widgets are placed or there is no session.
    if (appWidgetIds.length == 0) return;
    RecordManager recordManager = RecordManager.getInstance(context);
    Session current = recordManager.getLast();
    if (current == null) return;
    AppPrefs appPrefs = AppPrefs.getInstance(context);
    StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
    String packageName = context.getPackageName();
    TaskStore taskStore = TaskStore.getInstance(context);
    RemoteViews views;
    int cacheLimit = taskStore.count() * 2;
    // Partial path: only widgets whose stored task matches the current session get their duration
    // redrawn. Widgets bound to other tasks keep what the last full update drew.
    if (Build.VERSION.SDK_INT >= 11) {
      long taskId;
      for (int appWidgetId : appWidgetIds) {
        taskId = appPrefs.getAppWidgetValue(appWidgetId);
        if (taskId == current.getTaskId()) {
          views = new RemoteViews(packageName, R.layout.appwidget_one_task);
          bindDuration(context, cacheLimit, views, studyTimeTracker.getCachedTime(taskId));
          appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
      }
    } else {
      // Below API 11 there is no partial update, so each matching widget is rebuilt in full, with
      // the same fallback as onUpdate.
      CategoryCache categoryCache = CategoryCache.getInstance(context);
      GroupCache groupCache = GroupCache.getInstance(context);
      long taskId;
      Task task;
      Group group;
      Category cat;
      for (int appWidgetId : appWidgetIds) {
        taskId = appPrefs.getAppWidgetValue(appWidgetId);
        if (taskId == current.getTaskId()) {
          views = new RemoteViews(packageName, R.layout.appwidget_one_task);
          try {
            task = taskStore.getTask(taskId);
            group = groupCache.getGroup(task.getGroupId());
            cat = categoryCache.getCategory(group.getCategoryId());
            PlayState state = resolveState(recordManager, taskId);
            long durationMillis = studyTimeTracker.getCachedTime(taskId);
            bindTask(context, cacheLimit, views, cat, group, task, state, appWidgetId, durationMillis);
          } catch (IllegalStateException e) {
            showNoTask(context, cacheLimit, views, appWidgetId);
          }
          appWidgetManager.updateAppWidget(appWidgetId, views);
        }
      }
    }
  }

  /**
   * Full bind of each given id, using that id's own stored task. The stores and caches are fetched
   * once outside the loop. A failing lookup affects only that widget, which gets the no-task view
   * while the loop continues.
   */
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    if (appWidgetIds.length == 0) return;
    AppPrefs appPrefs = AppPrefs.getInstance(context);
    RemoteViews views;
    long taskId;
    Task task;
    Group group;
    Category cat;
    String packageName = context.getPackageName();
    CategoryCache categoryCache = CategoryCache.getInstance(context);
    GroupCache groupCache = GroupCache.getInstance(context);
    TaskStore taskStore = TaskStore.getInstance(context);
    RecordManager recordManager = RecordManager.getInstance(context);
    int n = taskStore.count();
    int cacheLimit = n * 2;
    StudyTimeTracker studyTimeTracker = StudyTimeTracker.getInstance(context);
    for (int appWidgetId : appWidgetIds) {
      taskId = appPrefs.getAppWidgetValue(appWidgetId);
      views = new RemoteViews(packageName, R.layout.appwidget_one_task);
      try {
        task = taskStore.getTask(taskId);
        group = groupCache.getGroup(task.getGroupId());
        cat = categoryCache.getCategory(group.getCategoryId());
        PlayState state = resolveState(recordManager, taskId);
        long durationMillis = studyTimeTracker.getCachedTime(taskId);
        bindTask(context, cacheLimit, views, cat, group, task, state, appWidgetId, durationMillis);
      } catch (IllegalStateException e) {
        showNoTask(context, cacheLimit, views, appWidgetId);
      }
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }
}
