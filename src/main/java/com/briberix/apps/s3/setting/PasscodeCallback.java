package com.briberix.apps.s3.setting;

/**
 * Listener of a Passcode flow.
 */
public interface PasscodeCallback
{
	void onDigitAdded();

	void onUnlocked();

	void onRejected();

	void onNewPasscodeEntry();

	void onMismatch();

	void onConfirmEntry();
}
