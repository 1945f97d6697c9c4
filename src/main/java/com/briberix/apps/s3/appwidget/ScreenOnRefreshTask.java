/*
 * Sends the same permission-guarded refresh broadcast as RefreshTask, but reaches the service
 * through the RefreshReceiver that scheduled it.
 */
package com.briberix.apps.s3.appwidget;

import android.content.Intent;

import java.util.TimerTask;

class ScreenOnRefreshTask extends TimerTask {
	final RefreshReceiver receiver;
	
	ScreenOnRefreshTask(final RefreshReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		receiver.service.sendBroadcast(
				new Intent("briberix.action.APPWIDGET_REFRESH_DURATION"),
				"briberix.app.s3.permission.ACCESS");
	}
}
