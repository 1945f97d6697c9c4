/*
 * Robolectric tests of the full-screen timer, driven by records written through RecordWriter: they
 * check the task name and the hour, minute and second digits, the brightness filter kept in
 * AppPrefs, and what the pause, replay and stop buttons do to the stored items. Before each test,
 * setUp resets the singletons and then takes a writer for the fresh application. Each test writes
 * its records first and then opens the screen through open(), which waits until the task name is
 * filled in. tearDown pauses every screen once the test ends.
 */
package com.briberix.apps.s3.activity;

import static com.briberix.apps.s3.activity.Screens.await;
import static com.briberix.apps.s3.activity.Screens.follow;
import static com.briberix.apps.s3.activity.Screens.idle;
import static com.briberix.apps.s3.activity.Screens.items;
import static com.briberix.apps.s3.activity.Screens.pauseAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	private Application app;
	private RecordWriter writer;

	@Before
	public void setUp() throws Exception {
		// The reset comes before getInstance, so the writer is built after the reset.
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		writer = RecordWriter.getInstance(app);
	}

	@After
	public void tearDown() {
		// Every test here opens a ticking screen, and its callbacks must not run during a later
		// test.
		pauseAll();
	}

	/** Opens the timer as the header's middle button does, and waits for its first tick. */
	private FullscreenActivity open() {
		FullscreenActivity.start(app);
		FullscreenActivity screen = follow(app, FullscreenActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.task_name);
		// An empty name means the first tick has not run yet, and the tests read the digits only
		// after this returns.
		await(() -> name.getText().length() > 0);
		return screen;
	}

	private static String text(FullscreenActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRunningRecordsTimeTickingEachSecond() throws Exception {
		long now = System.currentTimeMillis();
		// This is a closed record for task 1, from three hours ago to two hours ago, so the screen
		// must not show it.
		writer.start(1, now - 3 * 3600000L, now - 2 * 3600000L);
		// An end of 0 leaves task 2's record running. It started 3,910,000 ms ago, which is 1 h 5
		// min 10 s, so the digits read 01:05 and the seconds start near 10.
		writer.start(2, now - 65 * 60000L - 10000L, 0);
		FullscreenActivity screen = open();

		assertEquals("TOEFL", text(screen, R.id.task_name));
		assertEquals("01:05", text(screen, R.id.hour_10) + text(screen, R.id.hour_1) + ":"
				+ text(screen, R.id.min_10) + text(screen, R.id.min_1));
		String seconds = text(screen, R.id.sec_10) + text(screen, R.id.sec_1);
		// The seconds are captured first and then awaited until they differ, which proves the
		// display ticks and is not just drawn once.
		await(() -> !seconds.equals(text(screen, R.id.sec_10) + text(screen, R.id.sec_1)));
		assertNotEquals(seconds, text(screen, R.id.sec_10) + text(screen, R.id.sec_1));
	}

	@Test
	public void brightnessButtonsDimTheScreenAndAreKept() throws Exception {
		writer.startRecording(2);
		FullscreenActivity screen = open();
		screen.findViewById(R.id.bright_low).performClick();

		assertEquals(50, AppPrefs.getInstance(app).getBrightness());
		// The expected alpha, 205, is 255 less the stored brightness of 50.
		assertEquals(205, ((ColorDrawable) screen.findViewById(R.id.filter).getBackground()).getAlpha());
		// A second open reads the brightness back from AppPrefs, which shows the setting outlives
		// the first screen.
		FullscreenActivity again = open();
		assertEquals(205, ((ColorDrawable) again.findViewById(R.id.filter).getBackground()).getAlpha());
	}

	@Test
	public void pauseReplayAndStopButtonsDriveTheRecord() throws Exception {
		writer.startRecording(2);
		FullscreenActivity screen = open();
		screen.findViewById(R.id.pause_or_replay).performClick();
		assertEquals(PlayState.PAUSED, items().get(0).getState());

		// The second press replays by adding a new item rather than reviving the paused one. The
		// new item keeps the first item's affinity.
		screen.findViewById(R.id.pause_or_replay).performClick();
		assertEquals(2, items().size());
		assertEquals(PlayState.PLAYING, items().get(1).getState());
		assertEquals(items().get(0).getAffinity(), items().get(1).getAffinity());

		screen.findViewById(R.id.stop).performClick();
		// The stop shows in the item's state only after the main looper has run.
		idle();
		assertEquals(PlayState.STOPPED, items().get(1).getState());
	}
}
