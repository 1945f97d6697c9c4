/*
 * Base activity that looks up the LocalBroadcastManager and VersionChecker for this context in
 * onCreate and keeps them for subclasses. Both getters return null until super.onCreate has run.
 * isSettingEnabled reads VersionChecker.isPaid, so it needs onCreate first as well.
 */
package com.briberix.apps.s3.activity;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.briberix.apps.s3.common.VersionChecker;

public abstract class BaseActivity extends AppCompatActivity 
{
	private LocalBroadcastManager broadcastManager;
	private VersionChecker settings;
	
	public BaseActivity() {
		
	}
    
	protected VersionChecker getSettings() 
	{
		return settings;
	}
	
	protected LocalBroadcastManager getBroadcastManager() 
	{
		return broadcastManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		settings = VersionChecker.getInstance(this);
	}
	
	protected boolean isSettingEnabled()
	{
		return settings.isPaid();
	}
}
