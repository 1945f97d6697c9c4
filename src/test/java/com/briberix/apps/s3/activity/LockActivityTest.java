/*
 * Tests of the passcode lock screen as the settings screen reaches it: unlocking, wrong entries,
 * the back key, and the settings flows that turn the lock on, turn it off and change the passcode.
 * Each test either sets the lock through lockWith or presses a settings button. It then builds the
 * LockActivity that was started with followToLock, types digits with enter, and checks the prompt
 * text, whether the lock is finishing, and the stored prefs. setUp resets ClickThrottle so that
 * each test's key presses start fresh. tearDown turns the lock off and empties the passcode, so
 * that a later test that opens settings is not locked.
 */
package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ClickThrottle;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
	/**
	 * The array is indexed by digit value, so enter maps the character '7' through '7' - '0' = 7
	 * to R.id.num_7.
	 */
	private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
			R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

	private AppPrefs prefs;

	@Before
	public void setUp() {
		prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		ClickThrottle.reset();
	}

	@After
	public void tearDown() {
		prefs.setLockEnabled(false);
		prefs.setPasscode("");
	}

	private void lockWith(String passcode) {
		prefs.setLockEnabled(true);
		prefs.setPasscode(passcode);
	}

	private static SettingsActivity startSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Idling runs the work the settings screen posted, including any lock start, before the
		// caller looks at started intents.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** Builds the lock screen that the previous screen started, past its licence refusal. */
	private static LockActivity followToLock(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails the test if settings started anything other than the lock.
		assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The licence stand-in's refusal has finished it; clear that to see the lock's own close.
		shadowOf(lock).resetIsFinishing();
		return lock;
	}

	private static void enter(LockActivity lock, String digits) {
		// Only the characters 0 to 9 are valid here; any other character would index outside KEYS.
		for (char c : digits.toCharArray()) {
			lock.findViewById(KEYS[c - '0']).performClick();
		}
		// Moving the looper clock on 100 ms runs the work the keys posted, whether delayed or not,
		// before the caller reads the message or the finishing state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String message(LockActivity lock) {
		return ((TextView) lock.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void rightPasscodeClosesTheLockScreenOnResume() {
		lockWith("1234");
		LockActivity lock = followToLock(startSettings());
		assertEquals(lock.getString(R.string.enter_passcode), message(lock));
		// Four correct digits are enough; no confirm key is pressed.
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void wrongPasscodeShowsRetryVibratesAndClears() {
		lockWith("1234");
		LockActivity lock = followToLock(startSettings());
		enter(lock, "1235");
		assertEquals(lock.getString(R.string.retry_passcode), message(lock));
		// A wrong entry vibrates for 100 ms.
		assertEquals(100L, ((ShadowVibrator) shadowOf(lock.getSystemService(android.os.Vibrator.class))).getMilliseconds());
		assertFalse(lock.isFinishing());
		// The wrong digits were cleared, so a fresh four-digit entry is checked on its own and
		// unlocks.
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void backOnTheLockScreenClosesTheApp() {
		lockWith("1234");
		SettingsActivity settings = startSettings();
		LockActivity lock = followToLock(settings);
		// Settings may already be finishing; clearing that flag lets the assertion below see only
		// what the back press does.
		shadowOf(settings).resetIsFinishing();
		lock.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void enableLockAsksTwiceAndStoresThePasscode() {
		SettingsActivity settings = startSettings();
		// No lockWith was called here, so the lock is off and this button starts the setup of a
		// new passcode.
		settings.findViewById(R.id.enable_passcode_lock).performClick();
		LockActivity lock = followToLock(settings);
		enter(lock, "1234");
		// The first entry is held and not stored; the screen asks for the same digits again.
		assertEquals(lock.getString(R.string.enter_confirmed_passcode), message(lock));
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		assertTrue(prefs.isLockEnabled());
		assertEquals("1234", prefs.getPasscode());
	}

	@Test
	public void mismatchedConfirmationStartsOver() {
		SettingsActivity settings = startSettings();
		settings.findViewById(R.id.enable_passcode_lock).performClick();
		LockActivity lock = followToLock(settings);
		enter(lock, "1234");
		enter(lock, "1235");
		assertEquals(lock.getString(R.string.start_over_passcode), message(lock));
		// A mismatch stores nothing. The next pair of entries starts again from a first entry.
		assertFalse(prefs.isLockEnabled());
		enter(lock, "5555");
		enter(lock, "5555");
		assertEquals("5555", prefs.getPasscode());
	}

	@Test
	public void disableLockTakesThePasscode() {
		lockWith("1234");
		SettingsActivity settings = startSettings();
		// With the lock on, settings starts the lock as soon as it opens. Following that intent
		// here leaves the button's intent as the next one.
		followToLock(settings);
		// The lock is already on, so the same button now turns it off, after the current passcode
		// is entered.
		settings.findViewById(R.id.enable_passcode_lock).performClick();
		LockActivity lock = followToLock(settings);
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		assertFalse(prefs.isLockEnabled());
	}

	@Test
	public void changePasscodeTakesTheOldThenTheNewTwice() {
		lockWith("1234");
		SettingsActivity settings = startSettings();
		followToLock(settings);
		settings.findViewById(R.id.change_passcode).performClick();
		LockActivity lock = followToLock(settings);
		// The old passcode comes first; the new one must then be typed twice before it is stored.
		enter(lock, "1234");
		assertEquals(lock.getString(R.string.enter_new_passcode), message(lock));
		enter(lock, "5678");
		enter(lock, "5678");
		assertTrue(lock.isFinishing());
		assertTrue(prefs.isLockEnabled());
		assertEquals("5678", prefs.getPasscode());
	}
}
