/*
 * Adds a passcode check to LicenseActivity. Each onResume calls LockActivity.startCheckPasscode
 * when AppPrefs has the lock enabled and ClickThrottle is not throttled. The activity also
 * finishes on a local.action.FINISH broadcast through FinishReceiver, which is registered for its
 * whole lifetime.
 */
package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ClickThrottle;

public abstract class LockBaseActivity extends LicenseActivity 
{
	private final BroadcastReceiver finishReceiver = new FinishReceiver(this);
	private AppPrefs appPrefs;
	
	public LockBaseActivity()
	{

	}
	
	private boolean isCalledFromNotification()
	{
	    Intent intent = getIntent();
		return intent.getBooleanExtra("extra_is_called_from_notification", false);
	}
	
	private boolean isCalledFromAppWidget()
	{
	    Intent intent = getIntent();
		return intent.getBooleanExtra("extra_is_called_from_appwidget", false);
	}
	
	/**
	 * checkLock reads appPrefs, which is set in onCreate, so it relies on onCreate having run
	 * before onResume, as the activity lifecycle provides.
	 */
	private void checkLock()
	{
		if (isLockEnabled() && !ClickThrottle.isThrottled()) {
			LockActivity.startCheckPasscode(this);
		}
	}

	private boolean isLockEnabled()
	{
		return appPrefs.isLockEnabled();
	}
	
	protected AppPrefs getAppPrefs()
	{
		return appPrefs;
	}
	   
	/**
	 * Calls the parent class's onPause directly, skipping this class's stamp, and then resets
	 * ClickThrottle.
	 */
	protected void pauseLock()
	{
		super.onPause();
		ClickThrottle.reset();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appPrefs = AppPrefs.getInstance(this);
		getBroadcastManager().registerReceiver(finishReceiver, new IntentFilter("local.action.FINISH"));
		// A launch from a notification resets ClickThrottle; a launch from the app widget stamps
		// it instead.
		if (isCalledFromNotification()) {
			ClickThrottle.reset();
		} else if (isCalledFromAppWidget()) {
			ClickThrottle.recordClick();
		}			
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getBroadcastManager().unregisterReceiver(finishReceiver);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// ClickThrottle is stamped on every pause, before the next onResume runs checkLock.
		ClickThrottle.recordClick();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		checkLock();
	}
}
