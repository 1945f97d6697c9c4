/*
 * Starts a timer that sends a refresh broadcast every second when the screen turns on, and cancels
 * it when the screen turns off. The timer is kept in the owning service's timer field, which both
 * branches read and write.
 */
package com.briberix.apps.s3.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

class RefreshReceiver extends BroadcastReceiver {
	final RefreshTimerService service;
	
	RefreshReceiver(final RefreshTimerService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ( intent == null ) {
			return;
		}
		final String action = intent.getAction();
		switch ( action ) {
			case Intent.ACTION_SCREEN_ON:
				service.timer = new Timer();
				// A delay of 0 makes the first refresh run at once, then every 1,000 ms.
				service.timer.schedule(new ScreenOnRefreshTask(this), 0, 1000);
				break;
			case Intent.ACTION_SCREEN_OFF:
				if ( service.timer != null ) {
					service.timer.cancel();
					service.timer = null;
				}
				break;
		}
	}
}
