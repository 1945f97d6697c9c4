/*
 * Keeps widget times moving: while it runs, it schedules a RefreshTask every 1000 ms starting at
 * once and registers a RefreshReceiver for screen on and off broadcasts.
 */
package com.briberix.apps.s3.appwidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.Timer;

public class RefreshTimerService extends Service {

  Timer timer;
  private BroadcastReceiver screenReceiver = new RefreshReceiver(this);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    timer = new Timer();
    timer.schedule(new RefreshTask(this), 0, 1000);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenReceiver, filter);
  }

  @Override
  public void onDestroy() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (screenReceiver != null) {
      unregisterReceiver(screenReceiver);
      screenReceiver = null;
    }
  }
}
