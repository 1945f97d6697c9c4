/*
 * Collects four-digit entries from a keypad and runs a small state machine chosen by PasscodeType,
 * reporting each outcome to a PasscodeCallback. ENABLE_LOCK asks for a new code, then a
 * confirmation, and saves it. CHANGE_PASSCODE first checks the stored code and then does the same.
 * CHECK_PASSCODE and DISABLE_LOCK compare one entry with the code stored in AppPrefs. The stored
 * code is read and written only through the prefs given to setPrefs, and callers must call
 * resetDigits after each completed entry.
 */
package com.briberix.apps.s3.setting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briberix.apps.s3.common.AppPrefs;

public final class Passcode
		implements Parcelable
{
	private PasscodeType type;
	private PasscodeState state;
	private int[] enteredDigits;
	private int[] confirmDigits;
	private int digitCount;
	private PasscodeCallback listener;
	private AppPrefs prefs;

	public Passcode(PasscodeType type)
	{
		this.type = type;
		this.state = getInitialState();
		this.enteredDigits = new int[4];
		this.confirmDigits = new int[4];
		this.digitCount = 0;
	}

	public int getDigitCount()
	{
		return digitCount;
	}

	/**
	 * Digits beyond four are dropped. At four digits, every call runs onAllDigitsEntered again
	 * until resetDigits is called, so callers must reset between entries.
	 */
	public void addDigit(int digit)
	{
		// The two checks are separate so the fourth digit triggers onAllDigitsEntered in the same
		// call: with digitCount 3, addDigit stores the digit, the count becomes 4, and the entry
		// is evaluated at once.
		if (digitCount < 4)
		{
			setDigit(digit);
			notifyDigitsChanged();
		}

		if (digitCount >= 4)
		{
			onAllDigitsEntered();
		}
	}

	public void setPrefs(AppPrefs prefs)
	{
		this.prefs = prefs;
	}

	public void setListener(PasscodeCallback listener)
	{
		this.listener = listener;
	}

	public void resetDigits()
	{
		// Only the count is cleared; the arrays keep their old digits until the next entry
		// overwrites them.
		this.digitCount = 0;
	}

	public PasscodeType getType()
	{
		return type;
	}

	private void setState(PasscodeState state)
	{
		this.state = state;
	}

	private void setDigit(int digit)
	{
		// While confirming, digits go to confirmDigits, so the new code in enteredDigits is kept
		// for matchesConfirmation.
		if (state == PasscodeState.ENTER_CONFIRMED_PASSCODE)
		{
			confirmDigits[digitCount++] = digit;
		}
		else
		{
			enteredDigits[digitCount++] = digit;
		}
	}

	private PasscodeState getInitialState()
	{
		PasscodeState initialState;
		// A null type makes this switch throw NullPointerException before any case runs.
		switch (type)
		{
			case ENABLE_LOCK:
				initialState = PasscodeState.ENTER_NEW_PASSCODE;
				break;
			case CHANGE_PASSCODE:
			case CHECK_PASSCODE:
			case DISABLE_LOCK:
				initialState = PasscodeState.ENTER_PASSCODE;
				break;
			default:
				throw new IllegalArgumentException("No Type for " + type);
		}
		return initialState;
	}

	private void notifyDigitsChanged()
	{
		if (listener != null)
		{
			listener.onDigitsChanged();
		}
	}

	private void onAllDigitsEntered()
	{
		switch (type)
		{
			case ENABLE_LOCK:
				onEnableLock();
				break;
			case CHANGE_PASSCODE:
				onChangePasscode();
				break;
			case DISABLE_LOCK:
				onDisableLock();
				break;
			case CHECK_PASSCODE:
				checkPasscode();
				break;
			default:
				throw new IllegalArgumentException("No Passcode.Type for " + type);
		}
	}

	private void checkPasscode()
	{
		if (isPasscodeMatch())
		{
			notifyAccepted();
		}
		else
		{
			notifyRejected();
		}
	}

	private void onEnableLock()
	{
		switch (state)
		{
			case ENTER_NEW_PASSCODE:
				setState(PasscodeState.ENTER_CONFIRMED_PASSCODE);
				notifyConfirmEntry();
				break;
			case ENTER_CONFIRMED_PASSCODE:
				if (matchesConfirmation())
				{
					savePasscode();
					notifyAccepted();
				}
				else
				{
					// After a mismatch, the next entry starts again with a new code written into
					// enteredDigits.
					setState(PasscodeState.ENTER_NEW_PASSCODE);
					notifyMismatch();
				}
				break;
			default:
				throw new IllegalArgumentException("No Passcode.Type for " + type);
		}
	}

	/**
	 * Without prefs, no listener callback is made at all.
	 */
	private void onDisableLock()
	{
		if (prefs != null)
		{
			if (isPasscodeMatch())
			{
				prefs.setLockEnabled(false);
				notifyAccepted();
			}
			else
			{
				notifyRejected();
			}
		}
	}

	private void onChangePasscode()
	{
		switch (state)
		{
			case ENTER_PASSCODE:
				if (isPasscodeMatch())
				{
					// The next entry overwrites enteredDigits, replacing the old code with the new
					// one that savePasscode later stores.
					setState(PasscodeState.ENTER_NEW_PASSCODE);
					notifyNewPasscodeEntry();
				}
				else
				{
					notifyRejected();
				}
				break;
			case ENTER_NEW_PASSCODE:
				setState(PasscodeState.ENTER_CONFIRMED_PASSCODE);
				notifyConfirmEntry();
				break;
			case ENTER_CONFIRMED_PASSCODE:
				if (matchesConfirmation())
				{
					savePasscode();
					notifyAccepted();
				}
				else
				{
					setState(PasscodeState.ENTER_NEW_PASSCODE);
					notifyMismatch();
				}
				break;
			default:
				throw new IllegalArgumentException("No Passcode.Type for " + type);
		}
	}

	/**
	 * This is always false without prefs. Only enteredDigits are compared, never
	 * confirmDigits.
	 */
	private boolean isPasscodeMatch()
	{
		if (prefs != null)
		{
			String inputPasscode = getPasscode();
			if (!TextUtils.isEmpty(inputPasscode) && inputPasscode.equals(prefs.getPasscode()))
			{
				return true;
			}
		}
		return false;
	}

	private void notifyAccepted()
	{
		if (listener != null)
		{
			listener.onAccepted();
		}
	}

	private void notifyRejected()
	{
		if (listener != null)
		{
			listener.onRejected();
		}
	}

	private String getPasscode()
	{
		StringBuilder passcode = new StringBuilder();
		// All four slots are joined; digits 1, 2, 3, 4 give "1234".
		for (int digit : enteredDigits)
		{
			passcode.append(digit);
		}
		return passcode.toString();
	}

	private void notifyNewPasscodeEntry()
	{
		if (listener != null)
		{
			listener.onNewPasscodeEntry();
		}
	}

	private void notifyMismatch()
	{
		if (listener != null)
		{
			listener.onMismatch();
		}
	}

	private void savePasscode()
	{
		if (prefs != null)
		{
			prefs.setLockEnabled(true);
			prefs.setPasscode(getPasscode());
		}
	}

	private void notifyConfirmEntry()
	{
		if (listener != null)
		{
			listener.onConfirmEntry();
		}
	}

	private boolean matchesConfirmation()
	{
		for (int i = 0; i < 4; i++)
		{
			if (enteredDigits[i] != confirmDigits[i])
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The state is not written, so a restored Passcode starts again from getInitialState for
		// its type.
		dest.writeInt(type.getValue());
		dest.writeIntArray(enteredDigits);
		dest.writeIntArray(confirmDigits);
		dest.writeInt(digitCount);
	}

	/**
	 * Parcelable requires this public static field named CREATOR.
	 */
	public static final Creator CREATOR = new Passcode.PasscodeCreator();

	/**
	 * Reads in the same order that writeToParcel writes: type value, entered digits, confirm
	 * digits, count. Both arrays are created with four slots to match the written lengths.
	 */
	private Passcode(Parcel in)
	{
		type = PasscodeType.fromValue(in.readInt());
		state = getInitialState();
		enteredDigits = new int[4];
		confirmDigits = new int[4];
		in.readIntArray(enteredDigits);
		in.readIntArray(confirmDigits);
		digitCount = in.readInt();
	}

	private static class PasscodeCreator
			implements Creator
	{
		public Object createFromParcel(Parcel in)
		{
			return new Passcode(in);
		}

		@Override
		public Passcode[] newArray(int size)
		{
			return new Passcode[size];
		}
	}

	public void removeDigit()
	{
		// Removing at zero does nothing and sends no callback.
		if (digitCount > 0)
		{
			digitCount--;
			notifyDigitsChanged();
		}
	}
}
