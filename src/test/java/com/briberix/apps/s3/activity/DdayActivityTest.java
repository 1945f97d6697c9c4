package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.press;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.data.db.columns.DdayColumns;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DdayActivityTest {

	@Before
	@After
	public void resetSingletons() throws Exception {
		Screens.pauseAll();
		Singletons.reset();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, fromToday);
		return c;
	}

	/** Through the provider, as the create dialog writes it (d_month 0-based). */
	private static void addDday(String title, int fromToday) {
		Calendar c = day(fromToday);
		ContentValues values = new ContentValues();
		values.put("d_title", title);
		values.put("d_year", c.get(Calendar.YEAR));
		values.put("d_month", c.get(Calendar.MONTH));
		values.put("d_day", c.get(Calendar.DAY_OF_MONTH));
		RuntimeEnvironment.getApplication().getContentResolver().insert(DdayColumns.CONTENT_URI, values);
	}

	/** Each row as "title date". */
	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(DdayColumns.CONTENT_URI, null, null, null, "_id");
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("d_title")) + " " + c.getInt(c.getColumnIndex("d_year"))
					+ "-" + c.getInt(c.getColumnIndex("d_month")) + "-" + c.getInt(c.getColumnIndex("d_day")));
		}
		c.close();
		return rows;
	}

	private static String row(String title, int fromToday) {
		Calendar c = day(fromToday);
		return title + " " + c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private static ActivityController<DdayActivity> startDdays() throws InterruptedException {
		ActivityController<DdayActivity> controller = Robolectric.buildActivity(DdayActivity.class).setup();
		settle();
		return controller;
	}

	/** The list as shown: "count title" per row. */
	private static List<String> shown(DdayActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.dday_recycler_view);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			shown.add(((TextView) item.findViewById(R.id.count)).getText() + " "
					+ ((TextView) item.findViewById(R.id.title)).getText());
		}
		return shown;
	}

	private static View rowView(DdayActivity activity, int position) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.dday_recycler_view);
		return list.getChildAt(position).findViewById(R.id.background);
	}

	/** Builds the dialog screen that the last action started. */
	private static DialogActivity openDialog(DdayActivity from, int dialogId) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(dialogId, intent.getIntExtra("extra_dialog_id", 0));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		settle();
		return dialog;
	}

	private static void refresh(ActivityController<DdayActivity> controller) throws InterruptedException {
		controller.pause().resume();
		settle();
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void listsUpcomingDaysFirstThenThePastLatestFirst() throws Exception {
		addDday("Old", -10);
		addDday("Trip", 30);
		addDday("Today", 0);
		addDday("Party", -2);
		addDday("Exam", 5);
		// as a person opens it: the main screen's options menu
		MainActivity main = Screens.startMain();
		settle();
		shadowOf(main).clickMenuItem(R.id.action_dday);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DdayActivity.class.getName(), intent.getComponent().getClassName());
		DdayActivity activity = Robolectric.buildActivity(DdayActivity.class, intent).setup().get();
		settle();
		assertEquals(Arrays.asList("D-Day Today", "D-5 Exam", "D-30 Trip", "D+2 Party", "D+10 Old"), shown(activity));
		TextView date = (TextView) ((ViewGroup) rowView(activity, 1)).findViewById(R.id.dday);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd (E)").format(day(5).getTime()), date.getText().toString());
	}

	@Test
	public void addButtonCreatesTheDdayOnThePickedDate() throws Exception {
		ActivityController<DdayActivity> controller = startDdays();
		controller.get().findViewById(R.id.add_dday).performClick();
		DialogActivity dialog = openDialog(controller.get(), 33);
		((EditText) dialog.findViewById(R.id.title)).setText("Exam");
		DateTaps.pick((DatePickerView) dialog.findViewById(R.id.date), day(12));
		press(dialog, android.R.string.ok);
		assertTrue(dialog.isFinishing());

		assertEquals(Arrays.asList(row("Exam", 12)), rows());
		refresh(controller);
		assertEquals(Arrays.asList("D-12 Exam"), shown(controller.get()));
	}

	@Test
	public void createOnAGivenDateSavesTheDateThePickerShows() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		intent.putExtra("extra_dialog_id", 33);
		intent.putExtra("extra_millisecond", day(9).getTimeInMillis());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		settle();
		((EditText) dialog.findViewById(R.id.title)).setText("Exam");
		press(dialog, android.R.string.ok);

		assertEquals(Arrays.asList(row("Exam", 9)), rows());
	}

	@Test
	public void createOnATakenDateReplacesItAndAnEmptyTitleTakesTheHint() throws Exception {
		addDday("Exam", 3);
		addDday("Trip", 7);
		DdayActivity activity = startDdays().get();
		activity.findViewById(R.id.add_dday).performClick();
		DialogActivity dialog = openDialog(activity, 33);
		DateTaps.pick((DatePickerView) dialog.findViewById(R.id.date), day(3));
		press(dialog, android.R.string.ok);

		assertEquals(Arrays.asList(row("Trip", 7), row(activity.getString(R.string.dialog_dday_title), 3)), rows());
	}

	@Test
	public void tapOpensTheEditorWhichSavesTheRow() throws Exception {
		addDday("Exam", 3);
		addDday("Trip", 7);
		ActivityController<DdayActivity> controller = startDdays();
		rowView(controller.get(), 0).performClick();
		DialogActivity dialog = openDialog(controller.get(), 34);
		EditText title = (EditText) dialog.findViewById(R.id.title);
		assertEquals("Exam", title.getText().toString());
		title.setText("Final exam");
		DateTaps.pick((DatePickerView) dialog.findViewById(R.id.date), day(4));
		press(dialog, android.R.string.ok);

		assertEquals(Arrays.asList(row("Final exam", 4), row("Trip", 7)), rows());
		refresh(controller);
		assertEquals(Arrays.asList("D-4 Final exam", "D-7 Trip"), shown(controller.get()));
	}

	@Test
	public void editorDeleteAndLongPressDeleteRemoveTheRow() throws Exception {
		addDday("Exam", 3);
		addDday("Trip", 7);
		ActivityController<DdayActivity> controller = startDdays();
		rowView(controller.get(), 0).performClick();
		DialogActivity editor = openDialog(controller.get(), 34);
		editor.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList(row("Trip", 7)), rows());

		refresh(controller);
		assertTrue(rowView(controller.get(), 0).performLongClick());
		DialogActivity confirm = openDialog(controller.get(), 35);
		assertEquals(confirm.getString(R.string.delete_dday),
				((TextView) confirm.findViewById(R.id.message)).getText().toString());
		press(confirm, android.R.string.ok);
		assertEquals(new ArrayList<String>(), rows());
		refresh(controller);
		assertEquals(new ArrayList<String>(), shown(controller.get()));
	}
}
