/*
 * Carries out recording commands sent as broadcasts: start a task, stop, pause, resume, or open
 * the task selection dialog. Each recording command calls RecordWriter and then opens
 * MainActivity, unless the intent carries is_silent set to true. An action not in the list makes
 * onReceive throw IllegalArgumentException.
 */
package com.briberix.apps.s3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.TaskStore;

public class ExternalOperationTriggered
		extends BroadcastReceiver
{
	private void openSelectDialog(Context context)
	{
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
		// context, not from an activity.
		Intent i = new Intent(context, DialogActivity.class);
		i.putExtra("extra_dialog_id", 11);
		i.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
		i.putExtra("extra_is_called_from_appwidget", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	private void handleNew(Context context, Intent intent)
	{
		// The id is read as an int extra and widened to long; a missing extra gives -1, and the
		// method returns before any recording starts.
		long tid = intent.getIntExtra("tid", -1);

		if (tid < 0)
		{
			return;
		}

		try
		{
			// The task lookup runs first, so an exception from it stops the method before
			// startRecording; in that case MainActivity is not opened either.
			TaskStore.getInstance(context).getTask(tid);
			RecordWriter.getInstance(context).startRecording(tid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		openMainUnlessSilent(context, intent);
	}

	private void handleStop(Context context, Intent intent)
	{
		RecordWriter.getInstance(context).stop();
		openMainUnlessSilent(context, intent);
	}

	private void handleReplay(Context context, Intent intent)
	{
		RecordWriter.getInstance(context).resume();
		openMainUnlessSilent(context, intent);
	}

	private void handlePause(Context context, Intent intent)
	{
		RecordWriter.getInstance(context).pause();
		openMainUnlessSilent(context, intent);
	}

	private void openMainUnlessSilent(Context context, Intent intent)
	{
		final boolean isSilent = intent.getBooleanExtra("is_silent", false);
		if (!isSilent)
		{
			MainActivity.start(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.briberix.apps.sc.action.NEW".equals(intent.getAction()))
		{
			handleNew(context, intent);
		}
		else if ("com.briberix.apps.sc.action.STOP".equals(intent.getAction()))
		{
			handleStop(context, intent);
		}
		else if ("com.briberix.apps.sc.action.PAUSE".equals(intent.getAction()))
		{
			handlePause(context, intent);
		}
		else if ("com.briberix.apps.sc.action.REPLAY".equals(intent.getAction()))
		{
			handleReplay(context, intent);
		}
		else if ("com.briberix.apps.sc.action.SELECT".equals(intent.getAction()))
		{
			openSelectDialog(context);
		}
		else
		{
			throw new IllegalArgumentException("UNSUPPORTED EXTERNAL OPERATION: " + intent.getAction());
		}
	}
}
