/*
 * Declares a single no-argument callback that StatsFragment invokes after saving a custom date
 * range.
 */
package com.briberix.apps.s3.activity;

interface StatsChangeListener {
	public void onStatsChanged();
}
