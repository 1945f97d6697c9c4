/*
 * Keeps a repeating 30-second alarm and RefreshTimerService running while any of the app's widget
 * providers has a widget placed, and cancels both otherwise. A keep-alive broadcast checks for
 * placed widgets and either schedules the next alarm and starts the service, or cancels the alarm
 * and stops the service. The alarm fires that same keep-alive action, so each firing re-checks and
 * re-arms, forming a chain of one-shot alarms. A data-changed broadcast does nothing when no
 * widgets exist; otherwise it starts the chain only when RecordManager reports PLAYING.
 */
package com.briberix.apps.s3.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;

public class AppWidgetAliveCheckerTriggered extends BroadcastReceiver {

    /**
     * Returns false at the first provider with a placed widget, and true only when all eleven
     * listed providers report no ids. A new provider class must be added to this array, or its
     * widgets will not keep the chain alive.
     */
    private boolean hasNoAppWidgets(Context context) {
        Class<?>[] providers = {
            OneTaskAppWidgetProvider.class,
            MultiTaskAppWidgetProvider.class,
            CategoryUnifiedAppWidgetProvider.class,
            CategoryUnifiedSmallAppWidgetProvider.class,
            CategoryStudyAppWidgetProvider.class,
            CategoryEtcAppWidgetProvider.class,
            TaskUnifiedAppWidgetProvider.class,
            TaskDurationUnifiedAppWidgetProvider.class,
            TaskDurationTotalsUnifiedAppWidgetProvider.class,
            TaskIndividualAppWidgetProvider.class,
            TaskIndividualSmallAppWidgetProvider.class
        };
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (Class<?> clazz : providers) {
            ComponentName target = new ComponentName(context, clazz);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(target);
            if (widgetIds.length > 0) {
                return false;
            }
        }
        return true;
    }

    private void startKeepAlive(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Same action and request code 0 as in stopKeepAlive, so both resolve to one
        // PendingIntent. Scheduling an equal PendingIntent replaces the pending alarm, so repeated
        // starts leave a single alarm instead of stacking them.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("briberix.action.APPWIDGET_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set() may be batched and deferred, so setExact is needed to hold the
        // 30-second spacing. ELAPSED_REALTIME does not wake the device, so an alarm due during
        // sleep is delivered on the next wake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30000L,
                pendingIntent
            );
        } else {
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30000L,
                pendingIntent
            );
        }

        // Called on every tick; when the service is already running, startService delivers the
        // intent to that same instance.
        context.startService(new Intent(context, RefreshTimerService.class));
    }

    private void stopKeepAlive(Context context) {
        // Must build the same intent as startKeepAlive, or cancel would not match the scheduled
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("briberix.action.APPWIDGET_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well invalidates it for any other holder.
        pendingIntent.cancel();

        context.stopService(new Intent(context, RefreshTimerService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("briberix.action.APPWIDGET_KEEP_ALIVE".equals(intent.getAction())) {
            if (hasNoAppWidgets(context)) {
                stopKeepAlive(context);
            }
            else {
                startKeepAlive(context);
            }
        }
        else if ("briberix.action.DATA_CHANGED".equals(intent.getAction())) {
            if (hasNoAppWidgets(context)) {
                return;
            }
            // Only PLAYING keeps the chain going; any other state stops both the alarm and the
            // service.
            if (RecordManager.getInstance(context).getState() ==  PlayState.PLAYING) {
                startKeepAlive(context);
            }
            else {
                stopKeepAlive(context);
            }
        }
    }
}
