package com.briberix.apps.s3.activity.main;

import static com.briberix.apps.s3.activity.Screens.choosePopupItem;
import static com.briberix.apps.s3.activity.Screens.idle;
import static com.briberix.apps.s3.activity.Screens.items;
import static com.briberix.apps.s3.activity.Screens.openDialog;
import static com.briberix.apps.s3.activity.Screens.pickTask;
import static com.briberix.apps.s3.activity.Screens.popupItems;
import static com.briberix.apps.s3.activity.Screens.press;
import static com.briberix.apps.s3.activity.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.StatsCalculator;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The day list's rows, on yesterday's page (whole-day times whatever the hour of the run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainListAdapterTest {

	private RecordWriter writer;
	private long pageStart;
	private MainActivity main;
	private ListView page;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		writer = RecordWriter.getInstance(RuntimeEnvironment.getApplication());
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(StatsCalculator.startOfDay(System.currentTimeMillis(),
				AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getDayStart()));
		day.add(Calendar.DAY_OF_MONTH, -1);
		pageStart = day.getTimeInMillis();
	}

	/** Yesterday at hour:minute (the page runs from 05:00 to the next 05:00). */
	private long at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pageStart);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	private Session record(long tid, long begin, long end) throws Exception {
		return writer.start(tid, begin, end);
	}

	/** Starts the main screen and swipes to yesterday's page. */
	private void open() {
		main = startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
		idle();
		page = (ListView) main.findViewById(R.id.pager).findViewWithTag("PAGE_0");
	}

	/** The view with this id in the n-th record row, the newest being 0. */
	private View rowView(int n, int id) {
		return page.getChildAt(n + 1 - page.getFirstVisiblePosition()).findViewById(id);
	}

	private void setTime(DialogActivity dialog, int id, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		TimePicker picker = (TimePicker) dialog.findViewById(id);
		picker.setHour(c.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(c.get(Calendar.MINUTE));
	}

	@Test
	public void idleGapMenuRecordsATaskInTheGap() throws Exception {
		record(1, at(10, 0), at(11, 0));
		record(13, at(11, 30), at(12, 0));
		open();
		rowView(0, R.id.bottom_idle).performClick();
		assertEquals(Arrays.asList("Add task", "Merge into above", "Merge into below"), popupItems());
		choosePopupItem("Add task");
		DialogActivity dialog = openDialog(main);
		pickTask(dialog, "TOEFL");

		List<Session> items = items();
		assertEquals(3, items.size());
		assertEquals(2, items.get(1).getTaskId());
		assertEquals(at(11, 0), items.get(1).getBegin());
		assertEquals(at(11, 30), items.get(1).getEnd());
		assertEquals(PlayState.STOPPED, items.get(1).getState());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void mergeIntoAboveMovesTheLaterBeginBack() throws Exception {
		record(1, at(10, 0), at(11, 0));
		Session later = record(13, at(11, 30), at(12, 0));
		open();
		rowView(0, R.id.bottom_idle).performClick();
		choosePopupItem("Merge into above");
		Session merged = writer.getById(later.getId());
		assertEquals(at(11, 0), merged.getBegin());
		assertEquals(at(12, 0), merged.getEnd());
	}

	@Test
	public void aSubSecondGapOffersOnlyTheMergeOfOneTask() throws Exception {
		Session earlier = record(1, at(10, 0), at(11, 0));
		Session later = record(1, at(11, 0) + 500, at(12, 0));
		writer.setMemo(earlier.getId(), "a");
		writer.setMemo(later.getId(), "b");
		open();
		rowView(0, R.id.bottom_idle).performClick();
		assertEquals(Arrays.asList("Merge above and below"), popupItems());
		choosePopupItem("Merge above and below");

		List<Session> items = items();
		assertEquals(1, items.size());
		assertEquals(later.getId(), items.get(0).getId());
		assertEquals(at(10, 0), items.get(0).getBegin());
		assertEquals(at(12, 0), items.get(0).getEnd());
		assertEquals("b\na", items.get(0).getNote());
	}

	@Test
	public void endTimeDialogMovesTheEnd() throws Exception {
		Session earlier = record(1, at(10, 0), at(11, 0));
		record(13, at(12, 0), at(13, 0));
		open();
		rowView(1, R.id.end).performClick();
		DialogActivity dialog = openDialog(main);
		setTime(dialog, R.id.time, at(11, 30));
		press(dialog, android.R.string.ok);

		assertEquals(at(11, 30), writer.getById(earlier.getId()).getEnd());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void anOverlappingEndAsksBeforeTrimmingTheNeighbour() throws Exception {
		Session earlier = record(1, at(10, 0), at(11, 0));
		Session later = record(13, at(12, 0), at(13, 0));
		open();
		rowView(1, R.id.end).performClick();
		DialogActivity dialog = openDialog(main);
		setTime(dialog, R.id.time, at(12, 30));
		press(dialog, android.R.string.ok);

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.overlap_warning), shadowOf(warning).getMessage().toString());
		assertEquals(at(11, 0), writer.getById(earlier.getId()).getEnd());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(at(12, 30), writer.getById(earlier.getId()).getEnd());
		assertEquals(at(12, 30), writer.getById(later.getId()).getBegin());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aBeginAfterTheEndSnapsToJustBeforeIt() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.begin).performClick();
		DialogActivity dialog = openDialog(main);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time);
		picker.setHour(11);
		assertEquals(59, picker.getMinute());
		press(dialog, android.R.string.ok);

		long begin = writer.getById(item.getId()).getBegin();
		assertTrue(begin >= at(10, 59) && begin < at(11, 0));
	}
}
