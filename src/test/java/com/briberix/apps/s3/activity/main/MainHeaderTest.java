/*
 * Drives the main screen's header buttons under Robolectric and checks what they do: the records
 * they write through the shared RecordWriter, the dialogs they open and whether the fullscreen
 * timer starts. Each test seeds records or preferences, starts the screen, clicks a button, works
 * any dialog through the Screens helpers and reads the stored items back. The left and right
 * buttons change role with the state. With a running record they stop and pause it, and without
 * one they list favourite and frequent tasks. The tall screen qualifier gives room for the rows
 * the tests read by child index.
 */
package com.briberix.apps.s3.activity.main;

import static com.briberix.apps.s3.activity.Screens.await;
import static com.briberix.apps.s3.activity.Screens.idle;
import static com.briberix.apps.s3.activity.Screens.items;
import static com.briberix.apps.s3.activity.Screens.launch;
import static com.briberix.apps.s3.activity.Screens.openDialog;
import static com.briberix.apps.s3.activity.Screens.pageStart;
import static com.briberix.apps.s3.activity.Screens.pauseAll;
import static com.briberix.apps.s3.activity.Screens.pickTask;
import static com.briberix.apps.s3.activity.Screens.press;
import static com.briberix.apps.s3.activity.Screens.showPage;
import static com.briberix.apps.s3.activity.Screens.startMain;
import static com.briberix.apps.s3.activity.Screens.taskNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.FullscreenActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.setting.RecordingMode;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainHeaderTest {

	/**
	 * Seeds the records each test starts from; it is fetched only after Singletons.reset() in
	 * setUp.
	 */
	private RecordWriter writer;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		writer = RecordWriter.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		pauseAll();
	}

	/**
	 * Stores the mode by its ordinal, so reordering RecordingMode's constants changes what an
	 * existing stored value means.
	 */
	private static void setFullscreenMode(RecordingMode mode) {
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAutoFullscreenPos(mode.ordinal());
	}

	/**
	 * Child 0 of the list is the header, so child 1 is the newest record row. Returns null while
	 * that row is not laid out, which lets await keep polling until it appears.
	 */
	private static String firstRowTask(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		View row = list.getChildAt(1);
		return row == null ? null : ((TextView) row.findViewById(R.id.task_name)).getText().toString();
	}

	@Test
	public void studyButtonStartsThePickedTaskAndStopsThePrevious() throws Exception {
		// Task 1 is already running, so picking a task has a previous record to stop.
		writer.startRecording(1);
		setFullscreenMode(RecordingMode.ONLY_STUDY_RECORDING);
		MainActivity main = startMain();
		main.findViewById(R.id.study_button).performClick();
		DialogActivity dialog = openDialog(main);
		pickTask(dialog, main.getString(R.string.task_toefl));

		List<Session> items = items();
		// The old record is stopped with an end time, and the picked task, id 2 (TOEFL), follows
		// it as the playing record. In this mode a study task also finishes the dialog and opens
		// the fullscreen timer.
		assertEquals(2, items.size());
		assertEquals(PlayState.STOPPED, items.get(0).getState());
		assertTrue(items.get(0).getEnd() > 0);
		assertEquals(2, items.get(1).getTaskId());
		assertEquals(PlayState.PLAYING, items.get(1).getState());
		assertTrue(dialog.isFinishing());
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
		// The list's top row changes only once the page reloads, so the check waits for TOEFL
		// there.
		await(() -> "TOEFL".equals(firstRowTask(main)));
		assertEquals("TOEFL", firstRowTask(main));
	}

	@Test
	public void pickingThePlayingTaskAgainChangesNothing() throws Exception {
		// Task 2 is TOEFL, the one picked below, so the pick finds it already playing.
		writer.startRecording(2);
		setFullscreenMode(RecordingMode.ALWAYS_RECORDING);
		MainActivity main = startMain();
		main.findViewById(R.id.study_button).performClick();
		DialogActivity dialog = openDialog(main);
		pickTask(dialog, "TOEFL");

		// Re-picking the playing task adds no record, leaves it playing and starts no activity.
		assertEquals(1, items().size());
		assertEquals(PlayState.PLAYING, items().get(0).getState());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void favouriteAndFrequentButtonsListTheirTasks() throws Exception {
		long now = System.currentTimeMillis();
		// One Movie (task 13) hour three days ago gives the frequent list an entry. With no
		// running record, the left and right buttons open task lists instead of stopping or
		// pausing.
		writer.start(13, now - 3 * 86400000L, now - 3 * 86400000L + 3600000L);
		setFullscreenMode(RecordingMode.ONLY_STUDY_RECORDING);
		MainActivity main = startMain();

		main.findViewById(R.id.left_button).performClick();
		// The favourites list comes in this fixed order.
		assertEquals(Arrays.asList("Korean", "Constitutional law", "Criminal law", "Sleep", "Tennis",
				"Volunteering", "Watching TV"), taskNames(openDialog(main)));

		main.findViewById(R.id.right_button).performClick();
		DialogActivity frequent = openDialog(main);
		assertEquals(Arrays.asList("Movie"), taskNames(frequent));
		pickTask(frequent, "Movie");
		// The new record sorts after the seeded one three days back, at index 1.
		assertEquals(13, items().get(1).getTaskId());
		assertEquals(PlayState.PLAYING, items().get(1).getState());
		// Only study recordings open the fullscreen timer by themselves.
		assertNull(shadowOf(frequent).getNextStartedActivity());
	}

	@Test
	public void frequentListsTheRecentTaskBeforeOneUsedMoreLongAgo() throws Exception {
		// Tennis (task 9) is used twice twelve days ago, two hours in all, and Movie once a day
		// ago for one hour. Movie still comes first, so recency outranks both count and total
		// time.
		long twelveDaysAgo = System.currentTimeMillis() - 12 * 86400000L;
		writer.start(9, twelveDaysAgo, twelveDaysAgo + 3600000L);
		writer.start(9, twelveDaysAgo + 7200000L, twelveDaysAgo + 10800000L);
		writer.start(13, twelveDaysAgo + 11 * 86400000L, twelveDaysAgo + 11 * 86400000L + 3600000L);
		MainActivity main = startMain();
		main.findViewById(R.id.right_button).performClick();
		assertEquals(Arrays.asList("Movie", "Tennis"), taskNames(openDialog(main)));
	}

	@Test
	public void emptyDayIdleRecordsTheWholeDay() throws Exception {
		// A Movie hour on the page two days back, 05:00 to 06:00 past that page's start, leaves
		// yesterday's page empty. Page index 1 here is yesterday, since the item written below
		// begins at pageStart(1).
		writer.start(13, pageStart(2) + 5 * 3600000L, pageStart(2) + 6 * 3600000L);
		MainActivity main = startMain();
		showPage(main, 1).findViewById(R.id.empty_idle).performClick();
		pickTask(openDialog(main), "TOEFL");

		Session item = items().get(1);
		assertEquals(2, item.getTaskId());
		assertEquals(pageStart(1), item.getBegin());
		// Idling the whole empty day writes one stopped TOEFL record from yesterday's page start
		// to 1 ms before today's page begins. It sorts after the seeded Movie.
		assertEquals(pageStart(0) - 1, item.getEnd());
		assertEquals(PlayState.STOPPED, item.getState());
	}

	@Test
	public void leftButtonStopsTheRunningTimer() throws Exception {
		writer.startRecording(2);
		MainActivity main = startMain();
		// The middle button is shown only while a record runs.
		assertEquals(View.VISIBLE, main.findViewById(R.id.middle_button).getVisibility());
		main.findViewById(R.id.left_button).performClick();
		idle();

		Session item = items().get(0);
		assertEquals(PlayState.STOPPED, item.getState());
		// Stopping sets an end no earlier than the begin.
		assertTrue(item.getEnd() >= item.getBegin() && item.getEnd() > 0);
		View middle = main.findViewById(R.id.middle_button);
		// The button hides only after the screen refreshes, so the check waits for it.
		await(() -> middle.getVisibility() == View.GONE);
		assertEquals(View.GONE, middle.getVisibility());
	}

	@Test
	public void rightButtonPausesThenResumes() throws Exception {
		writer.startRecording(2);
		MainActivity main = startMain();
		main.findViewById(R.id.right_button).performClick();
		idle();
		// Pausing ends the running record with state PAUSED and a set end.
		assertEquals(PlayState.PAUSED, items().get(0).getState());
		assertTrue(items().get(0).getEnd() > 0);

		main.findViewById(R.id.right_button).performClick();
		idle();
		List<Session> items = items();
		assertEquals(2, items.size());
		assertEquals(PlayState.PLAYING, items.get(1).getState());
		assertEquals(2, items.get(1).getTaskId());
		// Resuming adds a new playing record of the same task instead of reopening the paused one.
		// It shares the paused record's affinity, so both rows stay one session.
		assertEquals(items.get(0).getAffinity(), items.get(1).getAffinity());
	}

	@Test
	public void middleButtonOpensTheFullscreenTimer() throws Exception {
		writer.startRecording(9);
		MainActivity main = startMain();
		// With a record running, the middle button starts the fullscreen timer straight from the
		// main screen, with no dialog.
		main.findViewById(R.id.middle_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The study hours the page's header shows. */
	private static int studyHours(ListView page) {
		// Reads the totals view's private leftValue field by reflection; -1 means nothing is shown
		// yet, and await keeps polling past it.
		Object shown = ReflectionHelpers.getField(page.findViewById(R.id.totals), "leftValue");
		return shown == null ? -1 : ((ElapsedTimeFormatter) shown).getHours();
	}

	@Test
	public void deletingTheLastRecordZeroesTheTotals() throws Exception {
		// Two hours of task 1, from 05:00 to 07:00 past yesterday's page start, which the header
		// counts as study time (studyHours reads 2).
		writer.start(1, pageStart(1) + 5 * 3600000L, pageStart(1) + 7 * 3600000L);
		MainActivity main = startMain();
		ListView page = showPage(main, 0);
		await(() -> studyHours(page) == 2);
		assertEquals(2, studyHours(page));
		// Child 1 is the only record row, and its delete button asks for confirmation in a dialog.
		page.getChildAt(1).findViewById(R.id.delete_item).performClick();
		press(openDialog(main), android.R.string.ok);

		View empty = page.findViewById(R.id.empty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// After the reload the empty view shows and the study total drops to 0 instead of keeping
		// the last value.
		assertEquals(0, studyHours(page));
	}

	private static void renameStudy(MainActivity main, String name) {
		// A long press on the study button opens the rename dialog.
		main.findViewById(R.id.study_button).performLongClick();
		DialogActivity dialog = openDialog(main);
		((EditText) dialog.findViewById(R.id.category_name)).setText(name);
		press(dialog, android.R.string.ok);
	}

	@Test
	public void studyLongPressRenamesTheCategory() {
		// Launched through a controller instead of startMain, so the test can pause and resume the
		// activity below.
		ActivityController<MainActivity> screen = launch(MainActivity.class, null);
		MainActivity main = screen.get();
		renameStudy(main, "Math");
		// The cache already holds the new name before the screen refreshes.
		assertEquals("Math", CategoryCache.getInstance(main).findByType(CategoryType.STUDY).getName());
		// Back on the main screen the page reloads and the button shows the new name.
		screen.pause().resume();
		Button study = (Button) main.findViewById(R.id.study_button);
		await(() -> "Math".equals(study.getText().toString()));
		assertEquals("Math", study.getText().toString());
	}

	@Test
	public void anEmptyCategoryNameGetsTheDefault() {
		MainActivity main = startMain();
		CategoryCache cache = CategoryCache.getInstance(main);
		com.briberix.apps.s3.data.Category study = cache.findByType(CategoryType.STUDY);
		// Renames study to Math first, so falling back to the default is told apart from keeping
		// the current name.
		study.setName("Math");
		CategoryManager.getInstance(main).updateCategory(study);
		renameStudy(main, "");
		// An empty name falls back to Study rather than keeping Math or storing an empty string.
		assertEquals("Study", cache.findByType(CategoryType.STUDY).getName());
	}
}
