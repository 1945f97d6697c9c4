package com.briberix.apps.s3.activity;

import java.util.TimerTask;

/**
 * Posts the clock update each time the timer fires; runs on the Timer's thread.
 */
class FullscreenHideTask extends TimerTask
{
	final FullscreenActivity activity;

	FullscreenHideTask(FullscreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.postTimeUpdate();
	}
}
