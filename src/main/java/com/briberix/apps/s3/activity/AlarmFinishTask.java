/*
 * TimerTask that finishes the given AlarmAlertActivity when the timer fires, running on the
 * Timer's own thread.
 */
package com.briberix.apps.s3.activity;

import java.util.TimerTask;

class AlarmFinishTask extends TimerTask
{
	final AlarmAlertActivity activity;

	AlarmFinishTask(AlarmAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.finish();
	}
}
