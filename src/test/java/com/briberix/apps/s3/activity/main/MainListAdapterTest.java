/*
 * Tests the day list's record rows under Robolectric. It covers idle gaps and their merge menu,
 * begin and end time dialogs with overlap warnings, session split and task change, delete, memos,
 * day and level goals, and alarms. Each test seeds records on yesterday's page through
 * RecordWriter, opens the main screen on that page, waits for the rows, then acts on one row's
 * view picked by record index, newest first. Results are read back from the writer, from the task
 * table through the content provider, or from the shadow alarm manager.
 */
package com.briberix.apps.s3.activity.main;

import static com.briberix.apps.s3.activity.Screens.choosePopupItem;
import static com.briberix.apps.s3.activity.Screens.await;
import static com.briberix.apps.s3.activity.Screens.idle;
import static com.briberix.apps.s3.activity.Screens.items;
import static com.briberix.apps.s3.activity.Screens.openDialog;
import static com.briberix.apps.s3.activity.Screens.pageStart;
import static com.briberix.apps.s3.activity.Screens.pauseAll;
import static com.briberix.apps.s3.activity.Screens.pickTask;
import static com.briberix.apps.s3.activity.Screens.popupItems;
import static com.briberix.apps.s3.activity.Screens.press;
import static com.briberix.apps.s3.activity.Screens.showPage;
import static com.briberix.apps.s3.activity.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The day list's rows, on yesterday's page (whole-day times whatever the hour of the run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainListAdapterTest {

	/**
	 * Seeds records and reads them back by id after each action.
	 */
	private RecordWriter writer;
	/**
	 * Start of yesterday's page, set in setUp; at() builds every record time from it.
	 */
	private long pageStart;
	/**
	 * Set by open(); tests that read rows must call it first.
	 */
	private MainActivity main;
	private ListView page;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		writer = RecordWriter.getInstance(RuntimeEnvironment.getApplication());
		pageStart = pageStart(1);
	}

	@After
	public void tearDown() {
		pauseAll();
	}

	/** Yesterday at hour:minute (the page runs from 05:00 to the next 05:00). */
	private long at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pageStart);
		// Keeps the date, seconds and milliseconds of pageStart and replaces only hour and minute.
		// An hour below 5 would therefore land before the page's start on the same date, not after
		// midnight.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	private Session record(long tid, long begin, long end) throws Exception {
		// Stores a record with the given begin and end and returns it, so its id can be looked up
		// later.
		return writer.start(tid, begin, end);
	}

	/** Starts the main screen and swipes to the first page (yesterday's, or today's alone). */
	private void open() {
		main = startMain();
		page = showPage(main, 0);
		// The rows come once the page's loader has read the items on its background thread: one
		// row an item, between the header and the footer.
		int rows = items().size() + 2;
		// Counting child views as well as adapter items makes sure every row is laid out before
		// rowView reaches for it.
		await(() -> page.getCount() == rows && page.getChildCount() == rows);
	}

	/** The view with this id in the n-th record row, the newest being 0. */
	private View rowView(int n, int id) {
		// getChildAt counts only laid-out children, so the index is shifted by the first visible
		// position, and +1 skips the header. With two records and nothing scrolled off, n=1 is
		// child 2, the older record.
		return page.getChildAt(n + 1 - page.getFirstVisiblePosition()).findViewById(id);
	}

	private void setTime(DialogActivity dialog, int id, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Only hour and minute are copied, since the picker holds a time of day; the date of
		// millis is dropped.
		TimePicker picker = (TimePicker) dialog.findViewById(id);
		picker.setHour(c.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(c.get(Calendar.MINUTE));
	}

	@Test
	public void idleGapMenuRecordsATaskInTheGap() throws Exception {
		record(1, at(10, 0), at(11, 0));
		// Task 1 from 10:00 to 11:00 and Movie from 11:30 to 12:00 leave a half-hour gap below the
		// newest row.
		record(13, at(11, 30), at(12, 0));
		open();
		rowView(0, R.id.bottom_idle).performClick();
		// Row 0 is the Movie record, and its bottom idle is the gap to the earlier record, so both
		// merge directions are offered.
		assertEquals(Arrays.asList("Add task", "Merge into above", "Merge into below"), popupItems());
		choosePopupItem("Add task");
		DialogActivity dialog = openDialog(main);
		pickTask(dialog, "TOEFL");

		List<Session> items = items();
		// The added TOEFL (task 2) record fills the gap exactly, 11:00 to 11:30, and sorts between
		// the two. It is already stopped and starts no fullscreen timer.
		assertEquals(3, items.size());
		assertEquals(2, items.get(1).getTaskId());
		assertEquals(at(11, 0), items.get(1).getBegin());
		assertEquals(at(11, 30), items.get(1).getEnd());
		assertEquals(PlayState.STOPPED, items.get(1).getState());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void topIdleMergeStretchesTheRecordToTheDayEnd() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.top_idle).performClick();
		// The top idle of the newest row is the rest of the day, with no record above it, so only
		// the merge downward is offered.
		assertEquals(Arrays.asList("Add task", "Merge into below"), popupItems());
		choosePopupItem("Merge into below");
		// Merging down stretches the end to 1 ms before today's page starts.
		assertEquals(pageStart(0) - 1, writer.getById(item.getId()).getEnd());
	}

	@Test
	public void mergeIntoAboveMovesTheLaterBeginBack() throws Exception {
		record(1, at(10, 0), at(11, 0));
		Session later = record(13, at(11, 30), at(12, 0));
		open();
		rowView(0, R.id.bottom_idle).performClick();
		choosePopupItem("Merge into above");
		Session merged = writer.getById(later.getId());
		// Above is the newer record: merging into it moves its begin back to 11:00 and leaves its
		// end at 12:00.
		assertEquals(at(11, 0), merged.getBegin());
		assertEquals(at(12, 0), merged.getEnd());
	}

	@Test
	public void aSubSecondGapOffersOnlyTheMergeOfOneTask() throws Exception {
		Session earlier = record(1, at(10, 0), at(11, 0));
		// Same task with a 500 ms gap, under a second, so the menu offers only joining the two
		// records.
		Session later = record(1, at(11, 0) + 500, at(12, 0));
		writer.setMemo(earlier.getId(), "a");
		writer.setMemo(later.getId(), "b");
		open();
		rowView(0, R.id.bottom_idle).performClick();
		assertEquals(Arrays.asList("Merge above and below"), popupItems());
		choosePopupItem("Merge above and below");

		List<Session> items = items();
		assertEquals(1, items.size());
		// The later record keeps its id and spans 10:00 to 12:00. Its memo comes first in the
		// joined note: b, a newline, then a.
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
		// Row 1 is the earlier record, 10:00 to 11:00.
		rowView(1, R.id.end).performClick();
		DialogActivity dialog = openDialog(main);
		setTime(dialog, R.id.time, at(11, 30));
		press(dialog, android.R.string.ok);

		// 11:30 ends before the Movie begins at 12:00, so the end moves straight away and the
		// dialog finishes.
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
		// 12:30 runs into the Movie's 12:00 start, so a warning comes first and the end stays at
		// 11:00 until it is confirmed.
		assertEquals(at(11, 0), writer.getById(earlier.getId()).getEnd());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(at(12, 30), writer.getById(earlier.getId()).getEnd());
		// Confirming sets the end and trims the neighbour's begin to the same 12:30, so the two
		// records meet without overlap.
		assertEquals(at(12, 30), writer.getById(later.getId()).getBegin());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void anEndInsideALongerRecordAsksToo() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		// Movie from 9 to 13 around it, as a database kept from before overlaps were trimmed holds.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("sc.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The raw insert sets no affinity, and the update gives rows still at 0 their own id as
		// affinity.
		db.execSQL("INSERT INTO items (i_begin, i_end, i_tid) VALUES (?, ?, 13)", new Object[] { at(9, 0), at(13, 0) });
		db.execSQL("UPDATE items SET i_affinity = _id WHERE i_affinity = 0");
		db.close();
		open();
		// Row 0 is the 10:00 record, which is newer by begin than the 09:00 Movie.
		rowView(0, R.id.end).performClick();
		DialogActivity dialog = openDialog(main);
		setTime(dialog, R.id.time, at(10, 30));
		press(dialog, android.R.string.ok);

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.overlap_warning), shadowOf(warning).getMessage().toString());
		// The new end of 10:30 lies inside the 09:00–13:00 Movie and still raises the warning,
		// while the record keeps 11:00.
		assertEquals(at(11, 0), writer.getById(item.getId()).getEnd());
	}

	@Test
	public void aBeginAfterTheEndSnapsToJustBeforeIt() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.begin).performClick();
		DialogActivity dialog = openDialog(main);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time);
		picker.setHour(11);
		// Hour 11 with the shown minute 0 would put the begin on the 11:00 end, so the picker at
		// once turns the minute to 59.
		assertEquals(59, picker.getMinute());
		press(dialog, android.R.string.ok);

		long begin = writer.getById(item.getId()).getBegin();
		// The saved begin lands in the last minute before the end, keeping the record's length
		// positive.
		assertTrue(begin >= at(10, 59) && begin < at(11, 0));
	}

	/** A paused session resumed 10 minutes later: two rows of one affinity. */
	private Session[] resumedSession() throws Exception {
		Session paused = record(1, at(10, 0), at(10, 30));
		Session resumed = record(1, at(10, 40), at(11, 0));
		// Both rows are stored as separate records, then rewritten: the first as PAUSED, and both
		// with the first's id as affinity, which makes them one resumed session.
		writer.update(new Session(paused.getId(), at(10, 0), at(10, 30), null, PlayState.PAUSED, paused.getId(), 1));
		writer.update(new Session(resumed.getId(), at(10, 40), at(11, 0), null, PlayState.STOPPED, paused.getId(), 1));
		return new Session[] { paused, resumed };
	}

	@Test
	public void splitButtonSeparatesAResumedSession() throws Exception {
		Session[] session = resumedSession();
		open();
		assertEquals(View.VISIBLE, rowView(1, R.id.collapsed_container).getVisibility());
		// Row 1, the older paused part, shows the collapsed controls, and its stop button splits
		// the session.
		rowView(1, R.id.stop_collapsed).performClick();

		Session paused = writer.getById(session[0].getId());
		Session resumed = writer.getById(session[1].getId());
		assertEquals(PlayState.STOPPED, paused.getState());
		assertEquals(paused.getId(), paused.getAffinity());
		// The paused part is stopped, and each row becomes its own session with its own id as
		// affinity.
		assertEquals(resumed.getId(), resumed.getAffinity());
	}

	@Test
	public void changeTaskMovesTheWholeSession() throws Exception {
		resumedSession();
		open();
		// Changing the task on the newer row changes every row of its affinity, so both parts
		// become Movie.
		rowView(0, R.id.change_task).performClick();
		pickTask(openDialog(main), "Movie");

		for (Session item : items()) {
			assertEquals(13, item.getTaskId());
		}
	}

	@Test
	public void deleteButtonDeletesTheRecord() throws Exception {
		record(1, at(10, 0), at(11, 0));
		Session later = record(13, at(12, 0), at(13, 0));
		open();
		// Row 1 is the earlier task 1 record, so deleting it leaves only the Movie.
		rowView(1, R.id.delete_item).performClick();
		DialogActivity dialog = openDialog(main);
		assertEquals(main.getString(R.string.delete_record),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		press(dialog, android.R.string.ok);

		assertEquals(1, items().size());
		assertEquals(later.getId(), items().get(0).getId());
	}

	@Test
	public void memoButtonAddsAMemo() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.add_or_delete_memo).performClick();
		DialogActivity dialog = openDialog(main);
		((EditText) dialog.findViewById(R.id.memo)).setText(" Chapter 3 ");
		press(dialog, android.R.string.ok);

		// Spaces around the typed memo are trimmed before saving.
		assertEquals("Chapter 3", writer.getById(item.getId()).getNote());
		TextView memo = (TextView) rowView(0, R.id.memo);
		// The row shows the memo only after the list reloads.
		await(() -> "Chapter 3".equals(memo.getText().toString()));
		assertEquals(View.VISIBLE, memo.getVisibility());
	}

	@Test
	public void aBlankMemoClearsIt() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		writer.setMemo(item.getId(), "old");
		open();
		rowView(0, R.id.memo).performClick();
		DialogActivity dialog = openDialog(main);
		EditText memo = (EditText) dialog.findViewById(R.id.memo);
		assertEquals("old", memo.getText().toString());
		memo.setText("   ");
		press(dialog, android.R.string.ok);

		// Spaces alone count as blank, so the memo is stored as an empty string rather than kept.
		assertEquals("", writer.getById(item.getId()).getNote());
	}

	/** Holds a finger on the view past the long-press timeout, then lifts it. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		// Both events share this down time, so the up ends the same gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper 2 s lets the view's delayed long-press check run before the up
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs anything the up posted before the test checks for a started editor.
		idle();
	}

	@Test
	public void memoLongPressDeletesIt() throws Exception {
		Session item = record(1, at(10, 0), at(11, 0));
		writer.setMemo(item.getId(), "old");
		open();
		longPress(rowView(0, R.id.memo));
		DialogActivity dialog = openDialog(main);
		// Lifting the finger opens no editor as well.
		assertNull(shadowOf(main).getNextStartedActivity());
		press(dialog, android.R.string.ok);

		// Confirming the dialog deletes the memo, leaving an empty string.
		assertEquals("", writer.getById(item.getId()).getNote());
	}

	private static long taskValue(long tid, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				DbTables.TaskColumns.CONTENT_URI, new String[] { column }, "_id == ?",
				new String[] { Long.toString(tid) }, null);
		// The task row must exist, as the value is read from the first row the query returns.
		c.moveToFirst();
		long value = c.getLong(0);
		c.close();
		return value;
	}

	/** Taps the up knob of the picker's hour (column 0) or minute (column 1) field. */
	private static void tapUp(View picker, int column) {
		float density = picker.getResources().getDisplayMetrics().density;
		// Positions are given in dp and scaled to pixels: column 0 is tapped at (40, 20) dp and
		// column 1 at (130, 20) dp.
		float x = (40 + column * 90) * density;
		float y = 20 * density;
		// A down and an up at one spot with zero times make a single tap.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void dayGoalTapSetsTheGoal() throws Exception {
		record(2, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.day_goal).performClick();
		DialogActivity dialog = openDialog(main);
		assertEquals(main.getString(R.string.day_goal), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		tapUp(dialog.findViewById(R.id.goal_picker), 0);
		press(dialog, android.R.string.ok);

		// The goal starts at 1 h, which the cancelled-press test keeps, and one tap up on the hour
		// field makes it 2 h, or 7200000 ms.
		assertEquals(2 * 3600000L, taskValue(2, "t_day_goal"));
	}

	@Test
	public void theDayGoalPickerStopsAt2359() throws Exception {
		TaskManager.getInstance(RuntimeEnvironment.getApplication()).setDayGoal(2, 23 * 3600000L + 59 * 60000L);
		record(2, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.day_goal).performClick();
		DialogActivity dialog = openDialog(main);
		tapUp(dialog.findViewById(R.id.goal_picker), 0);
		tapUp(dialog.findViewById(R.id.goal_picker), 1);
		press(dialog, android.R.string.ok);

		// Starting at 23:59, stepping hour and minute up leaves the goal there rather than
		// wrapping or passing a day.
		assertEquals(23 * 3600000L + 59 * 60000L, taskValue(2, "t_day_goal"));
	}

	@Test
	public void aCancelledPressOnTheGoalPickerStopsStepping() throws Exception {
		record(2, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.day_goal).performClick();
		DialogActivity dialog = openDialog(main);
		View picker = dialog.findViewById(R.id.goal_picker);
		float density = picker.getResources().getDisplayMetrics().density;
		// a scrolling parent takes the gesture: the press ends with a cancel, not an up
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40 * density, 20 * density, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 40 * density, 20 * density, 0));
		// Real time passes in which a press still held would keep stepping the value.
		Thread.sleep(1000);
		press(dialog, android.R.string.ok);

		// The goal stays at its 1 h start, so neither the down nor the cancel stepped it.
		assertEquals(3600000L, taskValue(2, "t_day_goal"));
	}

	@Test
	public void levelGoalLongPressDeletesIt() throws Exception {
		record(2, at(10, 0), at(11, 0));
		open();
		rowView(0, R.id.level_goal).performLongClick();
		press(openDialog(main), android.R.string.ok);

		// A long press on the level goal asks to delete it, and confirming stores 0.
		assertEquals(0, taskValue(2, "t_level_goal"));
	}

	@Test
	public void alarmButtonSetsTheCycleAndArmsTheAlarm() throws Exception {
		// Alarms must be enabled in preferences, and the alarm button acts on the running task 2.
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAlarmEnabled(true);
		writer.startRecording(2);
		open();
		rowView(0, R.id.add_or_delete_alarm).performClick();
		press(openDialog(main), android.R.string.ok);

		// Confirming the dialog's default stores a one-hour cycle.
		assertEquals(3600000L, taskValue(2, "t_alarm_cycle"));
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals("briberix.action.ALARM_TRIGGERED", shadowOf(alarm.operation).getSavedIntent().getAction());
		// The alarm is set about an hour ahead. 3500000 ms, which is 58 min 20 s, leaves slack for
		// the time the test itself takes.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 3500000L);
	}

	@Test
	public void alarmLongPressDeletesTheCycle() throws Exception {
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAlarmEnabled(true);
		TaskManager.getInstance(RuntimeEnvironment.getApplication()).setAlarmCycle(2, 1800000L);
		writer.startRecording(2);
		open();
		rowView(0, R.id.alarm_container).performLongClick();
		press(openDialog(main), android.R.string.ok);

		assertEquals(0, taskValue(2, "t_alarm_cycle"));
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The long press clears the 30-minute cycle to 0, and no alarm is left scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
