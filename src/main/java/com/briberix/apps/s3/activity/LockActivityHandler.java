/*
 * Handler that reaches its LockActivity only through a WeakReference, so pending messages do not
 * keep the activity alive. Once the activity is collected, messages are dropped; until then they
 * go to its dispatchMessage.
 */
package com.briberix.apps.s3.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class LockActivityHandler extends Handler {
	private final WeakReference activityRef;

	LockActivityHandler(LockActivity lockActivity) {
		activityRef = new WeakReference(lockActivity);
	}

	@Override
	public void handleMessage(Message msg)
	{
		LockActivity lockActivity = (LockActivity)activityRef.get();
		if (lockActivity != null) {
			lockActivity.dispatchMessage(msg);
		}
	}
}
