package com.briberix.apps.s3.setting;

/**
 * Listener of a Passcode flow.
 */
public interface PasscodeCallback
{
	void onDigitsChanged();

	void onAccepted();

	void onRejected();

	void onNewPasscodeEntry();

	void onMismatch();

	void onConfirmEntry();
}
