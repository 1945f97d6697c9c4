/*
 * Tests the main screen's pager of day pages. With no records it opens on a single page titled
 * with today's date, and a local RESTART broadcast rebuilds the pages, counting from the day of
 * the oldest record to today. The singletons are reset before each test, and all screens are
 * paused after it.
 */
package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void resetSingletons() throws Exception {
		Singletons.reset();
	}

	/** Stops the main screen's ticks, so that none reaches the next test. */
	@After
	public void pauseScreens() {
		Screens.pauseAll();
	}

	private static MainActivity startMain() {
		return Screens.startMain();
	}

	@Test
	public void opensOnTodaysPage() {
		MainActivity activity = startMain();
		// With no records there is one page, and page 0 is today.
		assertEquals(1, activity.pageCount);
		assertEquals(0, activity.pager.getCurrentItem());
		Calendar today = Calendar.getInstance();
		// The title takes the two-digit day of the month and the short weekday name, both in the
		// default locale, as two format arguments.
		String title = activity.getString(R.string.title_main,
				new SimpleDateFormat("dd").format(today.getTime()),
				new SimpleDateFormat("E").format(today.getTime()));
		TextView main = (TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.actionbar_title_main);
		assertEquals(title, main.getText().toString());
		assertNotNull(activity.findViewById(R.id.study_button));
		assertNotNull(activity.findViewById(R.id.start_time));
		// The licence server's stand-in refuses: the screen is finished behind its views.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restartRebuildsPagesFromTheFirstRecord() throws Exception {
		MainActivity activity = startMain();
		// This is a closed one-hour record dated three days back. It becomes the oldest record, so
		// the first page moves back to that day.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
		RecordWriter.getInstance(activity).start(1, threeDaysAgo, threeDaysAgo + 3600000L);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("local.action.RESTART"));
		// The broadcast is delivered on the main looper, and idling lets the screen rebuild before
		// the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Three days back through today gives 4 pages, and the pager lands on the last one, index
		// 3, which is today.
		assertEquals(4, activity.pageCount);
		assertEquals(3, activity.pager.getCurrentItem());
	}
}
