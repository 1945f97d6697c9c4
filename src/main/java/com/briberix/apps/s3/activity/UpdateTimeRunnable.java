/*
 * Refreshes FullscreenActivity's display once. It finishes the activity when recordManager has no
 * last session, when that session is STOPPED, or when taskStore.getTask throws
 * IllegalStateException. Otherwise it shows the task's name and passes the elapsed time to
 * updateTime.
 */
package com.briberix.apps.s3.activity;

import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;

class UpdateTimeRunnable implements Runnable
{
	final FullscreenActivity activity;

	UpdateTimeRunnable(FullscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Session session = activity.recordManager.getLast();
		if (session == null || session.getState() == PlayState.STOPPED) {
			activity.finish();
		} else {
			Task task = null;
			try {
				task = activity.taskStore.getTask(session.getTaskId());
			} catch (IllegalStateException e) {
				e.printStackTrace();
				activity.finish();
				return;
			}
			activity.taskNameView.setText(task.getName());
			long durationMillis = activity.recordManager.getElapsed();
			activity.updateTime(durationMillis);
		} 
    } 
}
