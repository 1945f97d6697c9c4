/*
 * Starts the scheduled backup through AutoBackupManager when the auto-backup broadcast arrives;
 * any other action returns without doing any work.
 */
package com.briberix.apps.s3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.AutoBackupManager;

public class AutoBackupTriggered
		extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if (!"briberix.action.AUTO_BACKUP_TRIGGERED".equals(action))
		{
			return;
		}

		// Runs the configured backups each time the broadcast arrives.
		AutoBackupManager.getInstance(context).runScheduledBackup();
	}
}
