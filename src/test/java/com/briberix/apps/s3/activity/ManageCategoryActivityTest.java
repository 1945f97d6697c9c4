/*
 * Tests the screen that manages groups and tasks: adding, editing, deleting, hiding, favouriting
 * and reordering them, with checks on both the list rows and the rows stored through the content
 * resolver. A test opens the screen, clicks a button in a row, and uses openDialog to build the
 * DialogActivity that was started for a result. It then fills the dialog's fields, and confirm
 * presses OK and passes the result straight to the screen's onActivityResult. The database is read
 * back with dbRow and countItemsOf, and list rows are rebuilt through the adapter with row. The
 * request codes used are 14 to edit a group, 15 to edit a task, 16 to delete a group, 17 to delete
 * a task, 18 to add a group and 19 to add a task.
 */
package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.common.ColorPalette;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.s3.widget.ColorPickerView;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/**
 * The seeded database: study (id 1) holds Language (group 1: tasks 1-3) and Bar exam (group 2:
 * tasks 4-6); etc (id 2) holds Relaxing (group 3: tasks 7-8), Exercise (4) and Leisure (5). In edit
 * mode the study rows are: 0 Language, 1-3 its tasks, 4 add task, 5 Bar exam, 6-8 its tasks,
 * 9 add task, 10 add group; the etc rows follow from 11.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageCategoryActivityTest {

	/**
	 * Set by startScreen, or by addGroupJob23 from the intent the main screen started. Every
	 * helper that reads rows or the database needs it set first.
	 */
	private ManageCategoryActivity screen;

	@Before
	public void clearSingletons() throws Exception {
		Singletons.reset();
	}

	/** Stops the main screen's ticks, so that none reaches the next test. */
	@After
	public void pauseScreens() {
		Screens.pauseAll();
	}


	private void startScreen() {
		screen = Robolectric.buildActivity(ManageCategoryActivity.class, new Intent()).setup().get();
		// The list is read only after the looper has run the screen's set-up work.
		idle();
	}

	/** The row the list shows at this position, bound by the screen's adapter. */
	private View row(int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Passing a null convertView builds a fresh row on each call, so a test calls row again
		// after every change instead of keeping an old view.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.name)).getText().toString();
	}

	/** Clicks the button and builds the dialog it started for a result. */
	private static DialogActivity openDialog(Activity from, View button, int requestCode) {
		button.performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Checking the code makes sure the button started the intended dialog and not another one.
		assertEquals(requestCode, started.requestCode);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
		idle();
		return dialog;
	}

	/**
	 * Presses OK and hands the dialog's result to the screen. The request code is given, since
	 * Robolectric keys request codes by intent filter, which every DialogActivity intent shares.
	 */
	private Intent confirm(DialogActivity dialog, int requestCode) {
		Screens.press(dialog, android.R.string.ok);
		assertTrue(dialog.isFinishing());
		ShadowActivity shadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The screen applies the change only here, so every database and row check after confirm
		// depends on this call.
		screen.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
		return shadow.getResultIntent();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private ContentValues dbRow(Uri uri, long id) {
		// The id is passed as a string selection argument against _id.
		Cursor c = screen.getContentResolver().query(uri, null, "_id == ?",
				new String[]{Long.toString(id)}, null);
		ContentValues values = null;
		// When no row matches, the method returns null, and the delete tests assert exactly that.
		if (c.moveToFirst()) {
			values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
		}
		c.close();
		return values;
	}

	private int countItemsOf(long taskId) {
		// Items belong to a task through i_tid, so this counts the records stored for that task.
		Cursor c = screen.getContentResolver().query(DbTables.ItemColumns.CONTENT_URI, null,
				"i_tid == ?", new String[]{Long.toString(taskId)}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int drawableRes(View imageButton) {
		// getCreatedFromResId reports which drawable resource the button is showing, so each on
		// and off icon can be compared by id.
		return shadowOf(((ImageButton) imageButton).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addGroupJob23() {
		// Reached from the main screen's options menu.
		MainActivity main = Screens.startMain();
		idle();
		// The menu item starts the management screen, and that started intent is reused to build
		// it.
		shadowOf(main).clickMenuItem(R.id.action_manage_category);
		Intent started = shadowOf(main).getNextStartedActivity();
		screen = Robolectric.buildActivity(ManageCategoryActivity.class, started).setup().get();
		idle();
		// As on the main screen, the screen is already finishing once it is set up. Its views keep
		// working for the rest of the test.
		assertTrue(screen.isFinishing());
		// Row 10 is study's add-group row, and the dialog receives the category id 1 as extra_id.
		DialogActivity dialog = openDialog(screen, row(10).findViewById(R.id.add), 18);
		assertEquals(1L, dialog.getIntent().getLongExtra("extra_id", -1));
		type(dialog, R.id.name, "Math");
		long id = confirm(dialog, 18).getLongExtra("extra_id", -1);

		ContentValues group = dbRow(DbTables.GroupColumns.CONTENT_URI, id);
		assertEquals("Math", group.getAsString("g_name"));
		assertEquals(1L, (long) group.getAsLong("g_cid"));
		// Language and Bar exam hold sort orders 0 and 1, so the new group takes 2. Its header
		// then lands on row 10, right after Bar exam's add-task row at 9.
		assertEquals(2, (int) group.getAsInteger("g_sort_order"));
		assertEquals("Math", rowName(10));
		// The new group has no tasks, so its delete button is enabled.
		assertTrue(row(10).findViewById(R.id.delete).isEnabled());
	}

	@Test
	public void editGroupNameColourAndCategoryJob24() {
		startScreen();
		DialogActivity dialog = openDialog(screen, row(0).findViewById(R.id.edit), 14);
		type(dialog, R.id.name, "Languages");
		// The toggle moves the group into the etc category, id 2, which the g_cid check below
		// confirms.
		dialog.findViewById(R.id.etc_toggle).performClick();
		// Open the colour gauge and pick the middle of the hue bar (cyan).
		dialog.findViewById(R.id.color_view).performClick();
		idle();
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker);
		// A touch halfway across the picker's width picks the hue whose colour, 0xFF00FFFF, is
		// asserted next, together with its hex text.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 100, 0));
		int shown = ((ColorDrawable) dialog.findViewById(R.id.color_view).getBackground()).getColor();
		assertEquals(0xFF00FFFF, shown);
		assertEquals("00ffff", ((EditText) dialog.findViewById(R.id.color_edittext)).getText().toString());
		confirm(dialog, 14);

		ContentValues group = dbRow(DbTables.GroupColumns.CONTENT_URI, 1);
		assertEquals("Languages", group.getAsString("g_name"));
		assertEquals(2L, (long) group.getAsLong("g_cid"));
		assertEquals(shown, (int) group.getAsInteger("g_color"));
		// In etc the group goes after Relaxing, Exercise and Leisure at 0 to 2, so it takes 3. Bar
		// exam, now alone in study, is renumbered to 0.
		assertEquals(3, (int) group.getAsInteger("g_sort_order"));
		assertEquals(0, (int) dbRow(DbTables.GroupColumns.CONTENT_URI, 2).getAsInteger("g_sort_order"));
		// Bar exam now leads the study rows; Languages closes the etc groups.
		assertEquals("Bar exam", rowName(0));
		assertEquals("Languages", rowName(20));
	}

	@Test
	public void deleteEmptyGroupJob25() throws Exception {
		GroupManager groups = GroupManager.getInstance(RuntimeEnvironment.getApplication());
		long empty = groups.create("Empty", 0xFF336699, 1).getId();
		// This puts the empty group first in study, so its header is row 0, its add-task row is
		// row 1, and Language's header moves to row 2.
		groups.moveGroup(empty, 2, 0);
		startScreen();
		// Only a group without tasks can be deleted.
		assertEquals("Empty", rowName(0));
		// Language still has tasks, so its delete button is off.
		assertFalse(row(2).findViewById(R.id.delete).isEnabled());
		DialogActivity dialog = openDialog(screen, row(0).findViewById(R.id.delete), 16);
		assertEquals(dialog.getString(R.string.delete_group_dialog),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		confirm(dialog, 16);

		assertNull(dbRow(DbTables.GroupColumns.CONTENT_URI, empty));
		// The category is renumbered from 0 again.
		assertEquals(0, (int) dbRow(DbTables.GroupColumns.CONTENT_URI, 1).getAsInteger("g_sort_order"));
		// After the delete, Language and Bar exam close the gap at 0 and 1.
		assertEquals(1, (int) dbRow(DbTables.GroupColumns.CONTENT_URI, 2).getAsInteger("g_sort_order"));
		assertEquals("Language", rowName(0));
	}

	@Test
	public void addTaskJob26() {
		startScreen();
		// Row 4 is Language's add-task row, and the new task joins group 1.
		DialogActivity dialog = openDialog(screen, row(4).findViewById(R.id.add), 19);
		type(dialog, R.id.name, "Grammar");
		long id = confirm(dialog, 19).getLongExtra("extra_id", -1);

		ContentValues task = dbRow(DbTables.TaskColumns.CONTENT_URI, id);
		assertEquals("Grammar", task.getAsString("t_name"));
		assertEquals(1L, (long) task.getAsLong("t_gid"));
		assertEquals(0, (int) task.getAsInteger("t_hide"));
		assertEquals(0, (int) task.getAsInteger("t_favorite"));
		assertEquals("Grammar", rowName(4));
		// The new task takes row 4, which pushes the add-task row down to 5.
		assertEquals(R.id.add, row(5).findViewById(R.id.add).getId());
	}

	@Test
	public void editTaskGroupColourAndCopyTidJob27() {
		startScreen();
		DialogActivity dialog = openDialog(screen, row(1).findViewById(R.id.edit), 15);
		type(dialog, R.id.task_name, "Hangul");

		// The group header opens the group list; pick Relaxing (the third group).
		DialogActivity select = openDialog(dialog, dialog.findViewById(R.id.category_container), 1);
		ListView groups = (ListView) select.findViewById(R.id.select_list);
		// The click goes to the row's background view; position 2 in the picker is Relaxing, group
		// 3.
		groups.getAdapter().getView(2, null, groups).findViewById(R.id.background).performClick();
		assertTrue(select.isFinishing());
		dialog.onActivityResult(1, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Relaxing", ((TextView) dialog.findViewById(R.id.group_name)).getText().toString());

		dialog.findViewById(R.id.tid_container).performClick();
		ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the id row copies the task id, 1, to the clipboard and shows a toast.
		assertEquals("1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(dialog.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());

		type(dialog, R.id.color_edittext, "3366cc");
		confirm(dialog, 15);

		ContentValues task = dbRow(DbTables.TaskColumns.CONTENT_URI, 1);
		assertEquals("Hangul", task.getAsString("t_name"));
		assertEquals(3L, (long) task.getAsLong("t_gid"));
		assertEquals(0xFF3366CC, (int) task.getAsInteger("t_color"));
		// Relaxing's tasks 7 and 8 hold 0 and 1, so the moved task is appended at 2.
		assertEquals(2, (int) task.getAsInteger("t_sort_order"));
		// Study lost a row: Relaxing is at 10, its tasks at 11-13.
		assertEquals("TOEFL", rowName(1));
		assertEquals("Hangul", rowName(13));
	}

	@Test
	public void deleteTaskWithItsRecordsJob28() throws Exception {
		startScreen();
		long now = System.currentTimeMillis();
		// A closed record for task 1 gives the delete some items to remove along with the task.
		RecordWriter.getInstance(screen).start(1, now - 7200000L, now - 3600000L);
		assertEquals(1, countItemsOf(1));
		DialogActivity dialog = openDialog(screen, row(1).findViewById(R.id.delete), 17);
		confirm(dialog, 17);

		assertNull(dbRow(DbTables.TaskColumns.CONTENT_URI, 1));
		assertEquals(0, countItemsOf(1));
		// Task 2 moves up to sort order 0 once task 1 is gone.
		assertEquals(0, (int) dbRow(DbTables.TaskColumns.CONTENT_URI, 2).getAsInteger("t_sort_order"));
		assertEquals("TOEFL", rowName(1));
	}

	@Test
	public void hideAndFavouriteTogglesJob28() {
		startScreen();
		// Korean starts visible and favourite.
		assertEquals(R.drawable.ic_eye_on, drawableRes(row(1).findViewById(R.id.eye)));
		assertEquals(R.drawable.ic_star_on, drawableRes(row(1).findViewById(R.id.star)));
		// Each click flips one flag: hide goes from 0 to 1 and favourite from 1 to 0, as the
		// database and icon checks below confirm.
		row(1).findViewById(R.id.eye).performClick();
		row(1).findViewById(R.id.star).performClick();

		ContentValues task = dbRow(DbTables.TaskColumns.CONTENT_URI, 1);
		assertEquals(1, (int) task.getAsInteger("t_hide"));
		assertEquals(0, (int) task.getAsInteger("t_favorite"));
		assertEquals(R.drawable.ic_eye_off, drawableRes(row(1).findViewById(R.id.eye)));
		assertEquals(R.drawable.ic_star_off, drawableRes(row(1).findViewById(R.id.star)));
	}

	@Test
	public void moveGroupsAndTasksJob28() {
		startScreen();
		// The move menu item switches to move mode, where the add rows disappear.
		shadowOf(screen).clickMenuItem(R.id.action_move);
		// Move rows: 0 Language, 1-3 its tasks, 4 Bar exam, 5-7 its tasks, then etc.
		assertFalse(row(0).findViewById(R.id.up).isEnabled());
		// The first group cannot move up, and the last task of a group cannot move down out of it.
		assertFalse(row(3).findViewById(R.id.down).isEnabled());
		// Moving Language down swaps its sort order with Bar exam's, so Bar exam now leads with 0.
		row(0).findViewById(R.id.down).performClick();
		assertEquals(0, (int) dbRow(DbTables.GroupColumns.CONTENT_URI, 2).getAsInteger("g_sort_order"));
		assertEquals(1, (int) dbRow(DbTables.GroupColumns.CONTENT_URI, 1).getAsInteger("g_sort_order"));
		assertEquals("Bar exam", rowName(0));

		// After the swap, row 3 is Bar exam's last task, id 6. Moving it up swaps it with task 5,
		// giving 6 the order 1 and 5 the order 2.
		row(3).findViewById(R.id.up).performClick();
		assertEquals(1, (int) dbRow(DbTables.TaskColumns.CONTENT_URI, 6).getAsInteger("t_sort_order"));
		assertEquals(2, (int) dbRow(DbTables.TaskColumns.CONTENT_URI, 5).getAsInteger("t_sort_order"));
		assertEquals("Criminal law", rowName(2));

		// A second click leaves move mode, so the add-task row comes back at row 4.
		shadowOf(screen).clickMenuItem(R.id.action_move);
		assertEquals(R.id.add, row(4).findViewById(R.id.add).getId());
	}

	@Test
	public void emptyNamesOnAddGetNumberedDefaults() {
		startScreen();
		DialogActivity dialog = openDialog(screen, row(10).findViewById(R.id.add), 18);
		// OK is pressed with the name left empty, so the add flows fill in numbered names.
		long group = confirm(dialog, 18).getLongExtra("extra_id", -1);
		dialog = openDialog(screen, row(4).findViewById(R.id.add), 19);
		long task = confirm(dialog, 19).getLongExtra("extra_id", -1);

		assertEquals("Group 5", dbRow(DbTables.GroupColumns.CONTENT_URI, group).getAsString("g_name"));
		assertEquals("Task 14", dbRow(DbTables.TaskColumns.CONTENT_URI, task).getAsString("t_name"));
		assertEquals("Task 14", rowName(4));
		// Traced: Language 0, tasks 1-3, the new task 4, add row 5, Bar exam 6, tasks 7-9, add row
		// 10, then the new group at 11.
		assertEquals("Group 5", rowName(11));
	}

	@Test
	public void emptyNamesOnEditGetPlaceholders() {
		startScreen();
		DialogActivity dialog = openDialog(screen, row(0).findViewById(R.id.edit), 14);
		// On edit, an empty name is saved as a fixed placeholder instead of a number.
		type(dialog, R.id.name, "");
		confirm(dialog, 14);
		dialog = openDialog(screen, row(1).findViewById(R.id.edit), 15);
		type(dialog, R.id.task_name, "");
		confirm(dialog, 15);

		assertEquals("Unnamed group", dbRow(DbTables.GroupColumns.CONTENT_URI, 1).getAsString("g_name"));
		assertEquals("Unnamed task", dbRow(DbTables.TaskColumns.CONTENT_URI, 1).getAsString("t_name"));
		assertEquals("Unnamed group", rowName(0));
		assertEquals("Unnamed task", rowName(1));
	}

	@Test
	public void paletteColourIsSavedAndBadHexReverts() {
		startScreen();
		DialogActivity dialog = openDialog(screen, row(4).findViewById(R.id.add), 19);
		dialog.findViewById(R.id.color_view).performClick();
		// The second swatch of the palette.
		View palette = dialog.findViewById(R.id.color_palette);
		// A down and an up at x 50, y 10 select the second swatch, index 1, as the assertion on
		// ColorPalette.colorAt(1) below confirms.
		palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0));
		EditText hex = (EditText) dialog.findViewById(R.id.color_edittext);
		assertEquals("dcdcdc", hex.getText().toString());
		// Text that is not hex is rejected, and the field goes back to the last valid colour.
		hex.setText("zzzzzz");
		assertEquals("dcdcdc", hex.getText().toString());
		long id = confirm(dialog, 19).getLongExtra("extra_id", -1);

		assertEquals(ColorPalette.colorAt(1), (int) dbRow(DbTables.TaskColumns.CONTENT_URI, id).getAsInteger("t_color"));
	}
}
