/*
 * TimerTask that posts MainRefreshRunnable through runOnUiThread, because the timer thread must
 * not touch views.
 */
package com.briberix.apps.s3.activity;

import java.util.TimerTask;

class MainRefreshTask extends TimerTask {
	final MainActivity activity;

	MainRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.runOnUiThread(new MainRefreshRunnable(this));
	}
}
