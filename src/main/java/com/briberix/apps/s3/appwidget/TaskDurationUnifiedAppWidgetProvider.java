/*
 * Shows the shared task widget with two extra fields: the begin and end clock times of the most
 * recent session. The two bind overrides run the parent's binding first and then add these times,
 * using `clearTimes` when idle and `setTimes` when a session exists. `refreshDuration` redraws
 * every instance of this provider from `RecordManager`'s last session. From API 11 it patches only
 * the counter and the two times. On older platforms it rebuilds the whole view through the bind
 * methods.
 */
package com.briberix.apps.s3.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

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

import java.util.Calendar;

/**
 * Unified task widget that also shows the begin and end time of the last session.
 */
public class TaskDurationUnifiedAppWidgetProvider extends TaskUnifiedAppWidgetProvider {

    /**
     * Layout for the views the parent builds; `refreshDuration` names the same layout directly, so
     * both must stay in step.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.appwidget_task_duration;
    }

    @Override
    protected void bindDefaultView(Context context, RemoteViews views) {
        // Parent binding runs first, then both clock fields are reset to "00:00" so times from an
        // earlier session do not linger on an idle widget.
        super.bindDefaultView(context, views);
        clearTimes(views);
    }

    @Override
    protected void bindFullView(Context context, RemoteViews views, Category category, Task task, Session session, long elapsed, long activeTaskId) {
        // After the parent has bound task, colours and elapsed time, the begin and end fields are
        // filled from this session.
        super.bindFullView(context, views, category, task, session, elapsed, activeTaskId);
        setTimes(views, session);
    }

    protected static void clearTimes(RemoteViews views) {
        views.setTextViewText(R.id.begin, "00:00");
        views.setTextViewText(R.id.end, "00:00");
    }

    protected static void setTimes(RemoteViews views, Session session) {
        // a running session has no end yet, so show the current time
        long endTime = session.getEnd();
        if (endTime == 0L) {
            endTime = System.currentTimeMillis();
        }

        long startTime = session.getBegin();

        // One `Calendar` in the device's default time zone serves both fields, so begin must be
        // formatted before it is moved to the end instant. Example: begun at 09:15 and still
        // running at 10:40 gives "09:15" and "10:40".
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        views.setTextViewText(R.id.begin, formatTime(cal));
        cal.setTimeInMillis(endTime);
        views.setTextViewText(R.id.end, formatTime(cal));
    }

    private static String formatTime(Calendar c) {
        // Builds a zero-padded 24-hour "HH:mm" string and drops seconds; `append(0)` adds the
        // digit character "0". Example: 9:05 gives "09:05" and 14:30 gives "14:30".
        StringBuilder builder = new StringBuilder();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            builder.append(0);
        }
        builder.append(hour);
        builder.append(':');
        int min = c.get(Calendar.MINUTE);
        if (min < 10) {
            builder.append(0);
        }
        builder.append(min);
        return builder.toString();
    }

    @Override
    protected void refreshDuration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(component);
        // Returns before reading any session data when no instance of this provider is placed.
        if (appWidgetIds.length == 0) {
            return;
        }

        String packageName = context.getPackageName();
        RecordManager recordManager = RecordManager.getInstance(context);
        Session lastSession = recordManager.getLast();
        // `partiallyUpdateAppWidget` exists from API 11, so newer platforms patch only the counter
        // and clock fields and keep the rest of the widget as last bound.
        if (Build.VERSION.SDK_INT >= 11) {
            // With no session, or a stopped one, the counter is emptied and both times read
            // "00:00".
            if (lastSession == null || lastSession.getState() == PlayState.STOPPED) {
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_duration);
                    setEmptyTime(views);
                    clearTimes(views);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            } else {
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_duration);
                    setTimeText(views, recordManager.getElapsed());
                    setTimes(views, lastSession);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }

        } else {

            // Older platforms only have `updateAppWidget`, which replaces the whole view, so each
            // branch here rebuilds the full widget.
            if (lastSession == null || lastSession.getState() == PlayState.STOPPED) {
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_duration);
                    bindDefaultView(context, views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                return;
            }

            // Resolves task, then group, then category; any exception along that chain, such as a
            // missing entity, falls back to the default view for every instance.
            try {
                TaskStore taskStore = TaskStore.getInstance(context);
                Task task = taskStore.getTask(lastSession.getTaskId());

                GroupCache groupCache = GroupCache.getInstance(context);
                Group group = groupCache.getGroup(task.getGroupId());

                CategoryCache categoryCache = CategoryCache.getInstance(context);
                Category category = categoryCache.getCategory(group.getCategoryId());

                // Looked up once and shared by all instances in the loop.
                long activeTaskId = getActiveTaskId(recordManager);

                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_duration);
                    bindFullView(context, views, category, task, lastSession, recordManager.getElapsed(), activeTaskId);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            } catch (Exception e) {
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_task_duration);
                    bindDefaultView(context, views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }
    }

}
