/*
 * Exercises the initialise-data dialog opened from the settings screen. setUp writes one record
 * each for tasks 1, 2 and 3, so a test can see which of them an initialise removes. pickDate opens
 * the date picker the dialog starts for a result, taps a day cell at computed coordinates and
 * hands the picker's result back the way the system would. Each test confirms with OK, then counts
 * rows through the content provider and the restart broadcasts caught by the receiver.
 */
package com.briberix.apps.s3.dialog;

import static org.junit.Assert.assertEquals;
import static com.briberix.apps.s3.activity.Screens.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.SettingsActivity;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitDataDialogTest {

	private Context app;
	/**
	 * Collects "local.action.RESTART" broadcasts; every test expects exactly one after confirming.
	 */
	private final List<Intent> restarts = new ArrayList<>();
	/** Records on the 10th, 12th and 14th of last month, 10:00 to 11:00. */
	private final Calendar[] days = new Calendar[3];

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				restarts.add(intent);
			}
		}, new IntentFilter("local.action.RESTART"));
		// The index i picks both the day (10 + 2i) and the task (1 + i), so days[0], days[1] and
		// days[2] hold the records of tasks 1, 2 and 3.
		for (int i = 0; i < days.length; i++) {
			days[i] = Calendar.getInstance();
			days[i].add(Calendar.MONTH, -1);
			days[i].set(Calendar.DAY_OF_MONTH, 10 + 2 * i);
			days[i].set(Calendar.HOUR_OF_DAY, 10);
			days[i].set(Calendar.MINUTE, 0);
			long begin = days[i].getTimeInMillis();
			// The end is begin plus 3600000 ms, one hour.
			RecordWriter.getInstance(app).start(1 + i, begin, begin + 3600000L);
		}
	}

	private static DialogActivity openInitDialog() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.init_data).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Taps a date button, taps the day in the date picker it opens, and hands back the result. */
	private static void pickDate(DialogActivity dialog, int button, Calendar day) {
		dialog.findViewById(button).performClick();
		// The date button starts the picker for a result; the request's intent is used both to
		// build the picker activity and to route its result back to the dialog.
		ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
		DialogActivity picker = Robolectric.buildActivity(DialogActivity.class, request.intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View view = picker.findViewById(R.id.date_picker);
		MonthDisplayHelper month = new MonthDisplayHelper(day.get(Calendar.YEAR), day.get(Calendar.MONTH));
		int date = day.get(Calendar.DAY_OF_MONTH);
		// The picker's inner area, without padding, is split into seven columns and seven rows.
		float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 7f;
		float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 7f;
		float x = view.getPaddingLeft() + (month.getColumnOf(date) + 0.5f) * cellWidth;
		// MonthDisplayHelper gives the date's week row and weekday column; x is the centre of that
		// column and y adds one extra row above the weeks. With a 700 by 700 inner area and the
		// date in row 1, column 3, x = 350 and y = 250.
		float y = view.getPaddingTop() + (month.getRowOf(date) + 1.5f) * cellHeight;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point act as a tap on that cell.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result intent is delivered to the dialog as if the picker had finished,
		// which sets the date on the button that was tapped.
		shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
	}

	private int count(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String label(DialogActivity dialog, int id) {
		return ((Button) dialog.findViewById(id)).getText().toString();
	}

	private static String ymd(Calendar day) {
		// %tF formats the calendar as yyyy-MM-dd, the form the begin and end buttons are compared
		// against.
		return String.format("%tF", day);
	}

	@Test
	public void deletesAllDataAndResetsCategoryNames() {
		// Category 1 is renamed first so the test can tell that its name was put back to the
		// default string.
		Category study = CategoryCache.getInstance(app).getCategory(1);
		study.setName("Exams");
		CategoryManager.getInstance(app).updateCategory(study);

		DialogActivity dialog = openInitDialog();
		// This choice widens the initialise from records to groups, tasks and category names as
		// well.
		dialog.findViewById(R.id.all_data_and_category).performClick();
		press(dialog, android.R.string.ok);

		assertEquals(0, count(DbTables.ItemColumns.CONTENT_URI));
		assertEquals(0, count(DbTables.TaskColumns.CONTENT_URI));
		assertEquals(0, count(DbTables.GroupColumns.CONTENT_URI));
		Cursor c = app.getContentResolver().query(DbTables.CategoryColumns.CONTENT_URI,
				new String[]{"c_name"}, null, null, "_id");
		c.moveToFirst();
		assertEquals(app.getString(R.string.cat_study), c.getString(0));
		c.close();
		assertEquals(1, restarts.size());
	}

	@Test
	public void deletesOnlyTheRecordsOfTheEntirePeriod() {
		DialogActivity dialog = openInitDialog();
		// Confirming without changing anything removes every record but keeps the tasks, whose
		// count stays at 14.
		press(dialog, android.R.string.ok);

		assertEquals(0, count(DbTables.ItemColumns.CONTENT_URI));
		assertEquals(14, count(DbTables.TaskColumns.CONTENT_URI));
		assertEquals(1, restarts.size());
	}

	@Test
	public void deletesTheRecordsOfTheChosenDaysAndKeepsTheRangeInOrder() {
		DialogActivity dialog = openInitDialog();
		// The range runs from the first record's day to the last one's.
		assertEquals(ymd(days[0]), label(dialog, R.id.begin));
		assertEquals(ymd(days[2]), label(dialog, R.id.end));

		// Setting begin to the 14th first leaves the range 14th to 14th, so the following end pick
		// of the 12th falls before the begin.
		pickDate(dialog, R.id.begin, days[2]);
		// An end before the begin pulls the begin back to the end's day.
		pickDate(dialog, R.id.end, days[1]);
		assertEquals(ymd(days[1]), label(dialog, R.id.begin));
		assertEquals(ymd(days[1]), label(dialog, R.id.end));
		// Only the 12th, the record of task 2, lies in the range.
		press(dialog, android.R.string.ok);

		Cursor c = app.getContentResolver().query(DbTables.ItemColumns.CONTENT_URI,
				new String[]{"i_tid"}, null, null, "i_begin");
		// The records of the 10th and 14th remain; sorted by i_begin they belong to tasks 1 and 3.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.moveToNext();
		assertEquals(3, c.getInt(0));
		c.close();
		assertEquals(1, restarts.size());
	}
}
