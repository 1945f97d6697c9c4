/*
 * Drives the receiver that takes actions from other apps, each named under the
 * com.briberix.apps.sc.action. prefix. NEW with an int tid starts that task and opens the main
 * screen. PAUSE, REPLAY and STOP flagged silent change the session state without opening a screen,
 * and SELECT opens dialog 11. send() broadcasts the intent, drains the main looper and returns
 * whatever activity it started, and last() reads the newest session.
 */
package com.briberix.apps.s3.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalOperationTriggeredTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		Singletons.reset();
	}

	/** Sends the action as another app would and returns the screen it opened, if any. */
	private Intent send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the started intent consumes it, so each send sees only the activity it opened
		// itself, or null when it opened none.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent action(String name) {
		return new Intent("com.briberix.apps.sc.action." + name);
	}

	private static Intent silent(String name) {
		// The tests expect silent actions to open no screen.
		return action(name).putExtra("is_silent", true);
	}

	private Session last() {
		return RecordManager.getInstance(app).getLast();
	}

	// job 59
	@Test
	public void outsideIntentsDriveTheRecording() {
		Intent main = send(action("NEW").putExtra("tid", 3));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, last().getTaskId());
		assertEquals(PlayState.PLAYING, last().getState());

		assertNull(send(silent("PAUSE")));
		assertEquals(PlayState.PAUSED, last().getState());
		assertNull(send(silent("REPLAY")));
		assertEquals(PlayState.PLAYING, last().getState());
		assertNull(send(silent("STOP")));
		assertEquals(PlayState.STOPPED, last().getState());

		Intent select = send(action("SELECT"));
		assertEquals(DialogActivity.class.getName(), select.getComponent().getClassName());
		// The dialog is opened with id 11 and a type value of 1.
		assertEquals(11, select.getIntExtra("extra_dialog_id", 0));
		assertEquals(1, select.getIntExtra("extra_type_value", 0));
	}

	@Test
	public void newIgnoresABadTidAndTheTaskAlreadyPlaying() {
		// A long tid of 3L is refused just like the negative -2 and the unknown 99, so no session
		// exists after all three sends.
		assertNull(send(action("NEW").putExtra("tid", 3L)));
		assertNull(send(action("NEW").putExtra("tid", -2)));
		assertNull(send(action("NEW").putExtra("tid", 99)));
		assertNull(last());

		// The silent NEW starts task 3 without opening a screen. A second NEW for the same task
		// then opens nothing and leaves the session id unchanged.
		send(silent("NEW").putExtra("tid", 3));
		long playing = last().getId();
		assertNull(send(action("NEW").putExtra("tid", 3)));
		assertEquals(playing, last().getId());
	}

	@Test
	public void unsupportedActionThrows() {
		// onReceive is called directly rather than through a broadcast, so the exception reaches
		// the test.
		assertThrows(IllegalArgumentException.class,
				() -> new ExternalOperationTriggered().onReceive(app, action("DELETE")));
	}
}
