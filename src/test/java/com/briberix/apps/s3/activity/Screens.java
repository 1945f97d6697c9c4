package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.StatsCalculator;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the main-screen tests: start the screen, follow the dialog it starts, pick a
 * task in the select-task list, read the items back through the provider.
 */
public final class Screens {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds: the day list reloads its cursor on a
	 * background thread after each change. Gives up after 10 s.
	 */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * MainActivity and FullscreenActivity tick on Timer threads until paused: pause every screen
	 * a test started, so that no tick reaches the next test.
	 */
	public static void pauseAll() {
		for (ActivityController<?> screen : started) {
			screen.pause();
		}
		started.clear();
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		started.add(screen);
		idle();
		return screen;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	public static MainActivity startMain() {
		return start(MainActivity.class, null);
	}

	/** The first millisecond of the day page daysBack days before today's. */
	public static long pageStart(int daysBack) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(StatsCalculator.startOfDay(System.currentTimeMillis(),
				AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getDayStart()));
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		return day.getTimeInMillis();
	}

	/** Swipes the main screen to the page at this position and returns its list. */
	public static ListView showPage(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(position, false);
		idle();
		return (ListView) pager.findViewWithTag("PAGE_" + position);
	}

	/** Builds the activity the given screen started last, with the intent it used. */
	public static <T extends Activity> T follow(ContextWrapper from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	public static DialogActivity openDialog(Activity from) {
		return follow(from, DialogActivity.class);
	}

	/** Clicks the button that shows this text, as a person taps a dialog's button. */
	public static void press(Activity activity, int textId) {
		String text = activity.getString(textId);
		if (!press(activity.getWindow().getDecorView(), text)) {
			throw new AssertionError("no button " + text);
		}
		idle();
	}

	private static boolean press(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString()) && view.isShown()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (press(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The list of the popup menu shown last. */
	private static ListView popupList() {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return content instanceof ListView ? (ListView) content : (ListView) content.findViewById(android.R.id.list);
	}

	/** The titles of the popup menu shown last. */
	public static List<String> popupItems() {
		ListAdapter adapter = popupList().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
		}
		return titles;
	}

	/** Taps the item of the popup menu shown last that has this title. */
	public static void choosePopupItem(String title) {
		ListView list = popupList();
		int position = popupItems().indexOf(title);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The names the select-task list shows, in order (group headers left out). */
	public static List<String> taskNames(DialogActivity dialog) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) dialog.findViewById(R.id.select_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = taskLabel(list.getChildAt(i));
			if (label != null) {
				names.add(label.getText().toString());
			}
		}
		return names;
	}

	/** Clicks the select-task row that shows this name. */
	public static void pickTask(DialogActivity dialog, String name) {
		ListView list = (ListView) dialog.findViewById(R.id.select_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView label = taskLabel(row);
			if (label != null && name.equals(label.getText().toString())) {
				row.findViewById(R.id.background).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static TextView taskLabel(View row) {
		TextView label = (TextView) row.findViewById(R.id.task_name);
		return label != null ? label : (TextView) row.findViewById(R.id.task_label);
	}

	/** Every item row, oldest begin first. */
	public static List<Session> items() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				DbTables.ItemColumns.CONTENT_URI, null, null, null, "i_begin");
		List<Session> items = new ArrayList<Session>();
		while (c.moveToNext()) {
			items.add(new Session(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("i_begin")),
					c.getLong(c.getColumnIndex("i_end")), c.getString(c.getColumnIndex("i_memo")),
					PlayState.fromValue(c.getInt(c.getColumnIndex("i_state"))),
					c.getLong(c.getColumnIndex("i_affinity")), c.getLong(c.getColumnIndex("i_tid"))));
		}
		c.close();
		return items;
	}
}
