/*
 * Shows a four-digit keypad whose mode (check, enable, disable or change passcode) comes from an
 * intent extra, and passes each tap to a Passcode object that judges the entry. Passcode reports
 * results through the PasscodeCallback methods. Each of these posts codes to a Handler, which
 * calls dispatchMessage to change the prompt, redraw the stars or finish the screen. For a
 * rejected entry and for the new, confirm and mismatch prompts, the text changes at once, while
 * clearing the digits and redrawing the stars wait 100 ms. The Passcode is parcelled into saved
 * state and gets its listener and prefs attached again after restore.
 */
package com.briberix.apps.s3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.briberix.apps.s3.setting.Passcode;
import com.briberix.apps.s3.setting.PasscodeCallback;
import com.briberix.apps.s3.setting.PasscodeType;
import com.briberix.apps.sc.R;

public class LockActivity extends LockBaseActivity implements
		View.OnClickListener, PasscodeCallback {
	/**
	 * Bundle key for the parcelled Passcode, written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_PASSCODE_STATE = "key_passcode";
	/**
	 * Holds a PasscodeType int value; the four start methods set it and currentPasscodeType reads
	 * it.
	 */
	private static final String EXTRA_PASSCODE_TYPE = "extra_passcode_type";
	/**
	 * Number of star views; initViews fills exactly this many and updateStars loops over them, so
	 * a change here needs matching star ids in the layout.
	 */
	private static final int PASSCODE_LENGTH = 4;

	private TextView messageView;
	private ImageView[] starViews;
	/**
	 * Set by onBackPressed and read in onPause to pick pauseLock over the normal onPause path.
	 */
	private boolean exitRequested;
	private Passcode passcode;
	/**
	 * Built at the end of onCreate; every PasscodeCallback method posts through it.
	 */
	private LockActivityHandler handler;

	// Forwards passcode events to the activity on the main thread.
	private static class LockActivityHandler extends Handler {

		/**
		 * Message codes; dispatchMessage maps each one to a single UI action and throws on any
		 * other value.
		 */
		private static final int RESET_PASSCODE = 0;
		private static final int UPDATE_STARS = 1;
		private static final int CLOSE_SCREEN = 2;
		private static final int SHOW_NEW = 3;
		private static final int SHOW_CONFIRMED = 4;
		private static final int SHOW_RETRY = 5;
		private static final int SHOW_START_OVER = 6;

		/**
		 * Held weakly so delayed messages still queued do not keep a finished activity reachable;
		 * a message that arrives after collection is dropped.
		 */
		private final WeakReference<LockActivity> lockActivity;

		public LockActivityHandler(LockActivity lockActivity) {
			this.lockActivity = new WeakReference<LockActivity>(lockActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			LockActivity activity = lockActivity.get();
			if (null != activity) {
				activity.dispatchMessage(msg);
			}
		}
	}

	/**
	 * The four start methods differ only in the PasscodeType they store; REORDER_TO_FRONT brings
	 * an existing instance in the task forward instead of stacking a new one.
	 */
	public static void startChangePasscode(Context callingActivity) {
		Intent intent = new Intent(callingActivity, LockActivity.class);
		intent.putExtra(EXTRA_PASSCODE_TYPE, PasscodeType.CHANGE_PASSCODE.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		callingActivity.startActivity(intent);
	}

	public static void startDisableLock(Context callingActivity) {
		Intent intent = new Intent(callingActivity, LockActivity.class);
		intent.putExtra(EXTRA_PASSCODE_TYPE, PasscodeType.DISABLE_LOCK.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		callingActivity.startActivity(intent);
	}

	public static void startEnableLock(Context callingActivity) {
		Intent intent = new Intent(callingActivity, LockActivity.class);
		intent.putExtra(EXTRA_PASSCODE_TYPE, PasscodeType.ENABLE_LOCK.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		callingActivity.startActivity(intent);
	}

	public static void startCheckPasscode(Context callingActivity) {
		Intent intent = new Intent(callingActivity, LockActivity.class);
		intent.putExtra(EXTRA_PASSCODE_TYPE, PasscodeType.CHECK_PASSCODE.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		callingActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		initViews();
		PasscodeType passcodeType = currentPasscodeType();
		passcode = new Passcode(passcodeType);
		passcode.setListener(this);
		passcode.setPrefs(this.getAppPrefs());
		handler = new LockActivityHandler(this);
	}

	private void initViews() {
		messageView = (TextView) findViewById(R.id.message);
		messageView.setText(R.string.enter_passcode);
		// Index i is lit when at least i+1 digits are entered.
		starViews = new ImageView[PASSCODE_LENGTH];
		starViews[0] = (ImageView) findViewById(R.id.star_1);
		starViews[1] = (ImageView) findViewById(R.id.star_2);
		starViews[2] = (ImageView) findViewById(R.id.star_3);
		starViews[3] = (ImageView) findViewById(R.id.star_4);

		// All digit buttons and backspace share this activity as click listener; onClick tells
		// them apart by view id.
		ImageButton[] numbers = new ImageButton[10];
		numbers[0] = (ImageButton) findViewById(R.id.num_0);
		numbers[1] = (ImageButton) findViewById(R.id.num_1);
		numbers[2] = (ImageButton) findViewById(R.id.num_2);
		numbers[3] = (ImageButton) findViewById(R.id.num_3);
		numbers[4] = (ImageButton) findViewById(R.id.num_4);
		numbers[5] = (ImageButton) findViewById(R.id.num_5);
		numbers[6] = (ImageButton) findViewById(R.id.num_6);
		numbers[7] = (ImageButton) findViewById(R.id.num_7);
		numbers[8] = (ImageButton) findViewById(R.id.num_8);
		numbers[9] = (ImageButton) findViewById(R.id.num_9);
		for (int i = 0; i < 10; i++) {
			numbers[i].setOnClickListener(this);
		}

		ImageButton backSpace = (ImageButton) findViewById(R.id.backspace);
		backSpace.setOnClickListener(this);
	}

	private void resetPasscode() {
		passcode.resetDigits();
	}

	/**
	 * Fills the first count stars and dims the rest, e.g. count 2 gives two filled stars and two
	 * disabled ones; counts of 4 or more fill all, 0 or less dims all.
	 */
	private void updateStars(int count) {
		for (int i = 0; i < PASSCODE_LENGTH; i++) {
			if (i < count) {
				starViews[i].setImageResource(R.drawable.ic_passcode);
			} else {
				starViews[i].setImageResource(R.drawable.ic_passcode_disabled);
			}
		}
	}

	private void closeScreen() {
		finish();
	}

	private void showEnterNew() {
		setMessage(R.string.enter_new_passcode);
	}

	private void showConfirmed() {
		setMessage(R.string.enter_confirmed_passcode);
	}

	private void showStartOver() {
		setMessage(R.string.start_over_passcode);
		vibrate();
	}

	private void showRetry() {
		setMessage(R.string.retry_passcode);
		vibrate();
	}

	private void setMessage(int resId) {
		messageView.setText(resId);
	}

	/**
	 * Short 100 ms buzz, used only by the retry and start-over prompts.
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100L);
	}

	private PasscodeType currentPasscodeType() {
		Intent i = getIntent();
		// A missing extra falls back to CHECK_PASSCODE, so a plain launch asks to check the code.
		int value = i.getIntExtra(EXTRA_PASSCODE_TYPE, PasscodeType.CHECK_PASSCODE.getValue());
		return PasscodeType.fromValue(value);
	}

	private void enterDigit(int digit) {
		passcode.addDigit(digit);
	}

	private void deleteDigit() {
		passcode.removeDigit();
	}

	/**
	 * Sends a local broadcast with action local.action.FINISH through the base class's manager;
	 * this class registers no receiver for it.
	 */
	private void sendFinishBroadcast() {
		LocalBroadcastManager manager = getBroadcastManager();
		Intent finish = new Intent("local.action.FINISH");
		manager.sendBroadcast(finish);
	}

	/**
	 * Called by LockActivityHandler on the thread of its looper, the one onCreate ran on.
	 */
	void dispatchMessage(Message msg) {
		switch (msg.what) {
		case LockActivityHandler.RESET_PASSCODE:
			resetPasscode();
			break;
		case LockActivityHandler.UPDATE_STARS:
			refreshStars();
			break;
		case LockActivityHandler.CLOSE_SCREEN:
			closeScreen();
			break;
		case LockActivityHandler.SHOW_NEW:
			showEnterNew();
			break;
		case LockActivityHandler.SHOW_CONFIRMED:
			showConfirmed();
			break;
		case LockActivityHandler.SHOW_RETRY:
			showRetry();
			break;
		case LockActivityHandler.SHOW_START_OVER:
			showStartOver();
			break;
		default:
			throw new IllegalArgumentException("No handler for msg: " + msg.toString());
		}
	}

	@Override
	public void onDigitsChanged() {
		handler.sendEmptyMessage(LockActivityHandler.UPDATE_STARS);
	}

	@Override
	public void onAccepted() {
		handler.sendEmptyMessage(LockActivityHandler.CLOSE_SCREEN);
	}

	@Override
	public void onRejected() {
		handler.sendEmptyMessage(LockActivityHandler.SHOW_RETRY);
		// The retry text shows at once, while clearing and redrawing wait 100 ms so the last star
		// stays visible briefly; both delayed messages use the same delay and are queued in this
		// order, so the reset is handled before the stars are redrawn.
		handler.sendEmptyMessageDelayed(LockActivityHandler.RESET_PASSCODE, 100L);
		handler.sendEmptyMessageDelayed(LockActivityHandler.UPDATE_STARS, 100L);
	}

	@Override
	public void onNewPasscodeEntry() {
		handler.sendEmptyMessage(LockActivityHandler.SHOW_NEW);
		handler.sendEmptyMessageDelayed(LockActivityHandler.RESET_PASSCODE, 100L);
		handler.sendEmptyMessageDelayed(LockActivityHandler.UPDATE_STARS, 100L);
	}

	@Override
	public void onConfirmEntry() {
		handler.sendEmptyMessage(LockActivityHandler.SHOW_CONFIRMED);
		handler.sendEmptyMessageDelayed(LockActivityHandler.RESET_PASSCODE, 100L);
		handler.sendEmptyMessageDelayed(LockActivityHandler.UPDATE_STARS, 100L);
	}

	@Override
	public void onMismatch() {
		handler.sendEmptyMessage(LockActivityHandler.SHOW_START_OVER);
		handler.sendEmptyMessageDelayed(LockActivityHandler.RESET_PASSCODE, 100L);
		handler.sendEmptyMessageDelayed(LockActivityHandler.UPDATE_STARS, 100L);
	}

	@Override
	public void onBackPressed() {
		// In check mode Back does not leave the screen: it broadcasts finish and sets
		// exitRequested so the next onPause takes the pauseLock path; other modes go back normally
		// and clear the flag.
		if (passcode.getType() == PasscodeType.CHECK_PASSCODE) {
			sendFinishBroadcast();
			exitRequested = true;
		} else {
			super.onBackPressed();
			exitRequested = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the menu key so it opens nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the digit count from Passcode; used for UPDATE_STARS and in onResume so the stars
	 * match a restored Passcode.
	 */
	private void refreshStars() {
		int count = passcode.getDigitCount();
		updateStars(count);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.num_0) {
			enterDigit(0);
		} else if (id == R.id.num_1) {
			enterDigit(1);
		} else if (id == R.id.num_2) {
			enterDigit(2);
		} else if (id == R.id.num_3) {
			enterDigit(3);
		} else if (id == R.id.num_4) {
			enterDigit(4);
		} else if (id == R.id.num_5) {
			enterDigit(5);
		} else if (id == R.id.num_6) {
			enterDigit(6);
		} else if (id == R.id.num_7) {
			enterDigit(7);
		} else if (id == R.id.num_8) {
			enterDigit(8);
		} else if (id == R.id.num_9) {
			enterDigit(9);
		} else if (id == R.id.backspace) {
			deleteDigit();
		} else {
			// Only the ten digit buttons and backspace are registered in initViews, so any other
			// view is a setup error.
			throw new IllegalArgumentException("no proper view");
		}
	}

	@Override
	protected void onPause() {
		// After a Back press in check mode, pauseLock runs in place of super.onPause.
		if (exitRequested) {
			super.pauseLock();
		} else {
			super.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshStars();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the Passcode itself is saved; its listener and prefs are not, and
		// onRestoreInstanceState sets them again.
		outState.putParcelable(KEY_PASSCODE_STATE, passcode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This replaces the Passcode built in onCreate, which runs first. The unparcelled object
		// is a new instance, so the listener and prefs must be attached again or callbacks
		// would stop reaching this activity.
		passcode = (Passcode) savedInstanceState.getParcelable(KEY_PASSCODE_STATE);
		passcode.setListener(this);
		passcode.setPrefs(this.getAppPrefs());
	}
}
