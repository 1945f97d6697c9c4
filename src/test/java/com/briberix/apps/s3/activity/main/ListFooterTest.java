/*
 * Checks under Robolectric that tapping the start time in the day list's footer opens a time
 * dialog. The hour and minute confirmed there are stored as the day start, and the footer label
 * then shows the new time; each test starts from reset singletons and ends by pausing every screen
 * it started.
 */
package com.briberix.apps.s3.activity.main;

import static com.briberix.apps.s3.activity.Screens.await;
import static com.briberix.apps.s3.activity.Screens.openDialog;
import static com.briberix.apps.s3.activity.Screens.pauseAll;
import static com.briberix.apps.s3.activity.Screens.press;
import static com.briberix.apps.s3.activity.Screens.startMain;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.TimePicker;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFooterTest {

	@Before
	public void setUp() throws Exception {
		// Clears shared instances, so the day start the test first reads is the 05:00 it asserts
		// and not one left over from an earlier test.
		Singletons.reset();
	}

	@After
	public void tearDown() {
		pauseAll();
	}

	@Test
	public void startTimeDialogChangesTheDayStartAndRebuildsThePages() {
		MainActivity main = startMain();
		assertEquals("05:00:00", ((TextView) main.findViewById(R.id.start_time)).getText().toString());
		main.findViewById(R.id.start_time).performClick();
		DialogActivity dialog = openDialog(main);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.day_start_time);
		picker.setHour(3);
		picker.setMinute(30);
		press(dialog, android.R.string.ok);

		// The preference holds the picked 03:30 as soon as the dialog is confirmed.
		DayStart dayStart = AppPrefs.getInstance(main).getDayStart();
		assertEquals(3, dayStart.getHour());
		assertEquals(30, dayStart.getMinute());
		// The label changes only after the pages are rebuilt, so the check waits for the new text
		// before asserting it.
		await(() -> "03:30:00".equals(((TextView) main.findViewById(R.id.start_time)).getText().toString()));
		assertEquals("03:30:00", ((TextView) main.findViewById(R.id.start_time)).getText().toString());
	}
}
