/*
 * Entry steps that Passcode moves through; the current step decides which digit array receives
 * input.
 */
package com.briberix.apps.s3.setting;

public enum PasscodeState
{
	ENTER_PASSCODE,
	ENTER_NEW_PASSCODE,
	ENTER_CONFIRMED_PASSCODE
}
