/*
 * Kinds of passcode screen, each with a fixed int value that Passcode writes to a parcel and reads
 * back through fromValue.
 */
package com.briberix.apps.s3.setting;

public enum PasscodeType
{
	CHECK_PASSCODE(1),
	ENABLE_LOCK(2),
	DISABLE_LOCK(3),
	CHANGE_PASSCODE(4);

	private int value = 0;

	PasscodeType(int value)
	{
		this.value = value;
	}

	/**
	 * Any int other than 1 to 4 throws IllegalArgumentException.
	 */
	public static PasscodeType fromValue(int value)
	{
		PasscodeType type;
		if (value == CHECK_PASSCODE.value)
		{
			type = CHECK_PASSCODE;
		}
		else if (value == ENABLE_LOCK.value)
		{
			type = ENABLE_LOCK;
		}
		else if (value == DISABLE_LOCK.value)
		{
			type = DISABLE_LOCK;
		}
		else if (value == CHANGE_PASSCODE.value)
		{
			type = CHANGE_PASSCODE;
		}
		else
		{
			throw new IllegalArgumentException("No Status for " + value);
		}
		return type;
	}

	public int getValue()
	{
		return this.value;
	}
}
