/*
 * Timer task whose every run broadcasts the refresh-duration action, delivered only to receivers
 * that hold the app's access permission.
 */
package com.briberix.apps.s3.appwidget;

import android.content.Intent;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final RefreshTimerService service;
	
	RefreshTask(final RefreshTimerService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.sendBroadcast(new Intent("briberix.action.APPWIDGET_REFRESH_DURATION"), "briberix.app.s3.permission.ACCESS");
	}
}
