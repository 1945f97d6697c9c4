/*
 * Runs on the UI thread for MainRefreshTask and refreshes the top items of the pager's current
 * page. It does nothing while MainActivity has no pager.
 */
package com.briberix.apps.s3.activity;

class MainRefreshRunnable implements Runnable {
	final MainRefreshTask task;

	MainRefreshRunnable(MainRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run()
	{
		if (task.activity.pager != null) {
			int page = task.activity.pager.getCurrentItem();
			task.activity.pagerAdapter.refreshPage(page);
		}
	}
}
