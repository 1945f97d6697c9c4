/*
 * Robolectric tests that place home-screen widgets through the shadow AppWidgetManager, tap their
 * views, and check two things: the redrawn widget views and the recording state that RecordManager
 * reports. The helpers are used in a fixed order. place creates a widget, bind stores its task in
 * AppPrefs and broadcasts a data change, and tap clicks a view and returns the next started
 * screen. pickTask or chooseAction then drive the DialogActivity that a tap opened. The assertions
 * rely on seeded task ids and names, such as 1 "Korean", 2 "TOEFL" and 5 "Civil law", read back
 * from widget views.
 */
package com.briberix.apps.s3.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

	private Application app;
	/**
	 * Shadow of the application's AppWidgetManager; its createWidget and getViewFor take the place
	 * of a launcher host in these tests.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() throws Exception {
		Singletons.reset();
	}


	/**
	 * Creates a widget of the given provider and layout and returns its id. idle() follows so that
	 * the widget's views can be read with text() and view() right after placing.
	 */
	private int place(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = widgets.createWidget(provider, layout);
		idle();
		return id;
	}

	/** What a writer sends after a change; every provider redraws on it. */
	private void dataChanged() {
		// Each provider's redraw is reached through this broadcast, so the helpers that change
		// widget-visible data end here.
		app.sendBroadcast(new Intent("briberix.action.DATA_CHANGED"));
		idle();
	}

	/**
	 * Binds a widget to a task the way the picker would, writing AppPrefs directly, then
	 * broadcasts a data change so the widget redraws with the binding. For example, bind(id, 6)
	 * makes the name view read "Criminal law".
	 */
	private void bind(int widgetId, long taskId) {
		AppPrefs.getInstance(app).setAppWidgetValue(widgetId, taskId);
		dataChanged();
	}

	/**
	 * Reads from the view tree the shadow manager holds for the widget id; tests fetch views again
	 * after each action instead of keeping one.
	 */
	private View view(int widgetId, int viewId) {
		return widgets.getViewFor(widgetId).findViewById(viewId);
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) view(widgetId, viewId)).getText().toString();
	}

	/** Taps a widget view and returns the screen its PendingIntent started, if any. */
	private Intent tap(int widgetId, int viewId) {
		view(widgetId, viewId).performClick();
		idle();
		// getNextStartedActivity hands out started intents one at a time and returns null when the
		// tap started nothing, as when a bound one-task widget starts its task directly.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The latest session, or null when nothing has been recorded, as right after binding a widget.
	 */
	private Session last() {
		return RecordManager.getInstance(app).getLast();
	}

	private void assertRecording(long taskId, PlayState state) {
		assertEquals(taskId, last().getTaskId());
		assertEquals(state, last().getState());
	}

	/**
	 * Missing extras read as 0 here, so an expected 0 cannot tell an absent extra from a zero one.
	 */
	private static void assertDialog(Intent intent, int dialogId, int typeValue) {
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(dialogId, intent.getIntExtra("extra_dialog_id", 0));
		assertEquals(typeValue, intent.getIntExtra("extra_type_value", 0));
	}

	/**
	 * Starts the dialog from the intent and returns its select_list. The adapter is null when the
	 * dialog has nothing to offer, as in taskActionDialogWithoutAStateOffersNothing.
	 */
	private static ListView openDialog(Intent intent) {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		idle();
		return (ListView) activity.findViewById(R.id.select_list);
	}

	/** Opens the task picker with the intent and taps the row of the named task. */
	private DialogActivity pickTask(Intent intent, String name) {
		// Same start-up as openDialog, but the activity is returned so callers can read its result
		// code and result intent.
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.select_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so a row need not be on
			// screen to be found.
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.task_name);
			// Rows without a task_name view are skipped rather than failing the TextView cast.
			if (label != null && name.equals(label.getText().toString())) {
				row.findViewById(R.id.background).performClick();
				idle();
				return activity;
			}
		}
		fail("no row for " + name);
		// fail throws AssertionError, so this return only satisfies Java's rule that the method
		// end in a return.
		return null;
	}

	/** Taps an action of the task action dialog (32). */
	private static void chooseAction(Intent intent, int position) {
		ListView list = openDialog(intent);
		// performItemClick needs a row view, so one is built from the adapter, and the position is
		// passed again as the row id. In the action dialog tests, position 0 stops, 1 pauses or
		// replays, and 2 opens the task picker.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	// job 61
	@Test
	public void bindsTheChosenTaskToAWidget() {
		// An unbound task widget shows the generic task label, and its background opens the picker
		// for that widget id. Picking "Civil law" (id 5) should store the binding, relabel the
		// widget and return RESULT_OK with the widget id, but start no session.
		int id = place(TaskIndividualAppWidgetProvider.class, R.layout.appwidget_task);
		assertEquals(app.getString(R.string.task), text(id, R.id.name));
		Intent picker = tap(id, R.id.background);
		assertEquals(id, picker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The host knows which provider an id belongs to; Robolectric's createWidget leaves that out.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, TaskIndividualAppWidgetProvider.class);
		widgets.addBoundWidget(id, info);

		DialogActivity dialog = pickTask(picker, "Civil law");

		assertEquals(5, AppPrefs.getInstance(app).getAppWidgetValue(id));
		assertEquals("Civil law", text(id, R.id.name));
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(id, shadowOf(dialog).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertNull(last());
	}

	@Test
	public void aDeletedTaskShowsTheNoTaskLookWhoseTapReopensThePicker() {
		// After task 6 is deleted, the widget falls back to the generic label, and its tap again
		// carries the widget id so the picker can rebind it.
		int id = place(TaskIndividualSmallAppWidgetProvider.class, R.layout.appwidget_task_small);
		bind(id, 6);
		assertEquals("Criminal law", text(id, R.id.name));

		TaskManager.getInstance(app).deleteTask(6);
		idle();

		assertEquals(app.getString(R.string.task), text(id, R.id.name));
		assertEquals(id, tap(id, R.id.background).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	// job 62
	@Test
	public void oneTaskWidgetStartsItsTaskThenOffersTheActions() {
		// Before binding, the icon opens the picker for this widget id. Once the widget is bound
		// to task 2, the first icon tap starts the task without opening any screen, and later taps
		// open action dialog 32 with the PLAYING state value.
		int id = place(OneTaskAppWidgetProvider.class, R.layout.appwidget_one_task);
		assertEquals(id, tap(id, R.id.icon).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		bind(id, 2);

		assertNull(tap(id, R.id.icon));
		assertRecording(2, PlayState.PLAYING);

		assertDialog(tap(id, R.id.icon), 32, PlayState.PLAYING.getValue());
		// The duration view opens MainActivity rather than a dialog.
		assertEquals(MainActivity.class.getName(), tap(id, R.id.duration).getComponent().getClassName());
	}

	// job 63
	@Test
	public void individualWidgetsStartPauseReplayAndStopTheirTask() {
		// Widgets of two sizes, bound to tasks 4 and 7, each drive their own task. Stop is shown
		// only while the widget's task records: INVISIBLE before start and again after stop.
		int large = place(TaskIndividualAppWidgetProvider.class, R.layout.appwidget_task);
		int small = place(TaskIndividualSmallAppWidgetProvider.class, R.layout.appwidget_task_small);
		bind(large, 4);
		bind(small, 7);
		assertEquals("Constitutional law", text(large, R.id.name));
		assertEquals("Sleep", text(small, R.id.name));
		assertEquals(View.INVISIBLE, view(large, R.id.stop).getVisibility());

		tap(large, R.id.background);
		assertRecording(4, PlayState.PLAYING);
		// The session id is kept to show that a second background tap starts no new session.
		long first = last().getId();
		assertEquals(View.VISIBLE, view(large, R.id.stop).getVisibility());
		// While its task runs, the background sends PLAY without the widget id: nothing happens.
		tap(large, R.id.background);
		assertEquals(first, last().getId());

		// pause_or_replay toggles the same task between PLAYING and PAUSED on each tap.
		tap(large, R.id.pause_or_replay);
		assertRecording(4, PlayState.PAUSED);
		tap(large, R.id.pause_or_replay);
		assertRecording(4, PlayState.PLAYING);
		tap(large, R.id.stop);
		assertRecording(4, PlayState.STOPPED);
		assertEquals(View.INVISIBLE, view(large, R.id.stop).getVisibility());

		tap(small, R.id.background);
		assertRecording(7, PlayState.PLAYING);
		// Once the small widget's task plays, its background opens the action dialog instead of
		// starting anything.
		assertDialog(tap(small, R.id.background), 32, PlayState.PLAYING.getValue());
	}

	// job 64
	@Test
	public void currentTaskWidgetsFollowTheRunningTask() throws Exception {
		// Unified widgets follow whatever task is recording rather than a bound one. The setup
		// moves the day start 12 hours away and adds a finished hour of task 2, so the study total
		// reads 01:00 once task 1 runs.
		dayStartFarFromNow();
		earlierHourOf(2);
		int multi = place(MultiTaskAppWidgetProvider.class, R.layout.appwidget_multi_task);
		int unified = place(TaskUnifiedAppWidgetProvider.class, R.layout.appwidget_task);
		int duration = place(TaskDurationUnifiedAppWidgetProvider.class, R.layout.appwidget_task_duration);
		int totals = place(TaskDurationTotalsUnifiedAppWidgetProvider.class, R.layout.appwidget_task_duration_totals);
		assertEquals(app.getString(R.string.task), text(unified, R.id.name));
		// With nothing recording, the multi widget's icon opens dialog 11 with type value 1, the
		// same kind of intent the unified background gives below.
		assertDialog(tap(multi, R.id.icon), 11, 1);

		Intent picker = tap(unified, R.id.background);
		assertDialog(picker, 11, 1);
		// Task id -1 in the picker means no task is recording; compare 3 when task 3 plays in the
		// action dialog test.
		assertEquals(-1, picker.getLongExtra("extra_task_id", 0));
		pickTask(picker, "Korean");

		// Picking "Korean" starts task 1 at once, and every unified widget switches to it.
		assertRecording(1, PlayState.PLAYING);
		assertEquals("Korean", text(unified, R.id.name));
		assertEquals("Korean", text(duration, R.id.name));
		assertEquals("Korean", text(totals, R.id.name));
		// The expected begin text is the session's local begin time as HH:mm; for example, a begin
		// at 14:05 reads "14:05".
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(last().getBegin());
		assertEquals(String.format("%02d:%02d", begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE)),
				text(duration, R.id.begin));
		assertEquals("01:00", text(totals, R.id.study_hour_min));
		assertEquals("00:00", text(totals, R.id.etc_hour_min));
		// The totals widget's study area opens dialog 11 with type value 2, carrying extra_id 1
		// and the running task id 1.
		Intent study = tap(totals, R.id.study_background);
		assertDialog(study, 11, 2);
		assertEquals(1, study.getLongExtra("extra_id", 0));
		assertEquals(1, study.getLongExtra("extra_task_id", 0));
		Intent actions = tap(multi, R.id.icon);
		assertDialog(actions, 32, PlayState.PLAYING.getValue());
		assertEquals(1, actions.getLongExtra("extra_task_id", 0));

		// Controls on any unified widget act on the one recording task: pause from the totals
		// widget, replay from the duration widget, stop from the task widget.
		tap(totals, R.id.pause_or_replay);
		assertRecording(1, PlayState.PAUSED);
		tap(duration, R.id.pause_or_replay);
		assertRecording(1, PlayState.PLAYING);
		tap(unified, R.id.stop);
		assertRecording(1, PlayState.STOPPED);
		// After stop, the widgets return to the generic label and a 00:00 begin.
		assertEquals(app.getString(R.string.task), text(totals, R.id.name));
		assertEquals("00:00", text(duration, R.id.begin));
	}

	// job 30
	@Test
	public void taskActionDialogPausesReplaysPicksAnotherAndStops() throws Exception {
		// Task 3 is started through RecordWriter, then the action dialog is walked from the multi
		// widget. Position 1 pauses, and once the dialog is reopened with the PAUSED value it
		// replays. Position 2 starts the picker, and position 0 stops.
		dayStartFarFromNow();
		earlierHourOf(2);
		int multi = place(MultiTaskAppWidgetProvider.class, R.layout.appwidget_multi_task);
		RecordWriter.getInstance(app).startRecording(3);
		idle();

		chooseAction(tap(multi, R.id.icon), 1);
		assertRecording(3, PlayState.PAUSED);
		Intent replay = tap(multi, R.id.icon);
		assertDialog(replay, 32, PlayState.PAUSED.getValue());
		chooseAction(replay, 1);
		assertRecording(3, PlayState.PLAYING);

		chooseAction(tap(multi, R.id.icon), 2);
		// The picker is started by the dialog rather than by a widget tap, so it is read from the
		// application's started-activity queue.
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertDialog(picker, 11, 1);
		assertEquals(3, picker.getLongExtra("extra_task_id", 0));
		chooseAction(tap(multi, R.id.icon), 0);
		assertRecording(3, PlayState.STOPPED);
	}

	@Test
	public void taskActionDialogWithoutAStateOffersNothing() {
		// An action dialog intent with no state extra gets no adapter, so it lists nothing.
		Intent intent = new Intent(app, DialogActivity.class).putExtra("extra_dialog_id", 32);
		assertNull(openDialog(intent).getAdapter());
	}

	/** Moves the day start 12 hours away from now, so a record of the last hour lies within today. */
	private void dayStartFarFromNow() {
		// Worked example: at 15:xx the hour is 3, so the day starts at 03:00; at 02:xx it is 14,
		// and the day began at 14:00 the previous day. Either way the day start lies 12 to 13
		// hours before now, so any record from the last 2.5 hours falls within today.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		AppPrefs.getInstance(app).setDayStart(new DayStart(hour, 0));
	}

	/** A finished hour of the task, ending an hour ago: today's totals are not empty. */
	private void earlierHourOf(long taskId) throws Exception {
		long now = System.currentTimeMillis();
		// Records from 7200000 ms (2 h) ago to 3600000 ms (1 h) ago, one hour in all, which the
		// widgets show as 01:00.
		RecordWriter.getInstance(app).start(taskId, now - 7200000L, now - 3600000L);
		idle();
	}

	// job 65
	@Test
	public void categoryWidgetsShowTheDayTotalAndControlTheirCategory() throws Exception {
		// Task 1's earlier hour counts toward study, so the study widget reads 01:00 and the etc
		// widget 00:00; each widget's name comes from CategoryCache by type.
		dayStartFarFromNow();
		earlierHourOf(1);
		int study = place(CategoryStudyAppWidgetProvider.class, R.layout.appwidget_category_task);
		int etc = place(CategoryEtcAppWidgetProvider.class, R.layout.appwidget_category_task);
		CategoryCache categories = CategoryCache.getInstance(app);
		assertEquals(categories.findByType(CategoryType.STUDY).getName(), text(study, R.id.name));
		assertEquals(categories.findByType(CategoryType.ETC).getName(), text(etc, R.id.name));
		assertEquals("01:00", text(study, R.id.hour_min));
		assertEquals("00:00", text(etc, R.id.hour_min));

		// The study background opens the picker with type value 2 and extra_id 1; picking "TOEFL"
		// starts task 2.
		Intent picker = tap(study, R.id.background);
		assertDialog(picker, 11, 2);
		assertEquals(1, picker.getLongExtra("extra_id", 0));
		pickTask(picker, "TOEFL");

		assertRecording(2, PlayState.PLAYING);
		assertEquals(View.VISIBLE, view(study, R.id.stop).getVisibility());
		// Only the widget of the recording task's category shows stop.
		assertEquals(View.INVISIBLE, view(etc, R.id.stop).getVisibility());
		tap(study, R.id.pause_or_replay);
		assertRecording(2, PlayState.PAUSED);
		tap(study, R.id.stop);
		assertRecording(2, PlayState.STOPPED);
		assertEquals(View.INVISIBLE, view(study, R.id.stop).getVisibility());
	}

	// job 66
	@Test
	public void twoCategoryWidgetsShowBothTotalsAndControlTheActiveRow() throws Exception {
		// Task 7 recorded from 9000000 ms (2.5 h) ago to 1 h ago gives 1.5 hours, so the etc total
		// reads 01:30 and study 00:00.
		dayStartFarFromNow();
		long now = System.currentTimeMillis();
		RecordWriter.getInstance(app).start(7, now - 9000000L, now - 3600000L);
		int large = place(CategoryUnifiedAppWidgetProvider.class, R.layout.appwidget_category_unified);
		int small = place(CategoryUnifiedSmallAppWidgetProvider.class, R.layout.appwidget_category_unified_small);
		assertEquals("00:00", text(large, R.id.study_hour_min));
		assertEquals("01:30", text(small, R.id.etc_hour_min));

		// The etc area opens the picker with extra_id 2; picking "Tennis" starts task 9.
		Intent picker = tap(small, R.id.etc_background);
		assertDialog(picker, 11, 2);
		assertEquals(2, picker.getLongExtra("extra_id", 0));
		pickTask(picker, "Tennis");

		assertRecording(9, PlayState.PLAYING);
		// Stop appears on the etc row only, since etc holds the recording task.
		assertEquals(View.VISIBLE, view(large, R.id.etc_stop).getVisibility());
		assertEquals(View.INVISIBLE, view(large, R.id.study_stop).getVisibility());
		tap(large, R.id.etc_pause_or_replay);
		assertRecording(9, PlayState.PAUSED);
		// A paused task keeps its row: the etc background now opens the action dialog with the
		// PAUSED value, while the study background still opens the picker.
		assertDialog(tap(small, R.id.etc_background), 32, PlayState.PAUSED.getValue());
		assertDialog(tap(small, R.id.study_background), 11, 2);
		tap(large, R.id.etc_pause_or_replay);
		assertRecording(9, PlayState.PLAYING);
		tap(large, R.id.etc_stop);
		assertRecording(9, PlayState.STOPPED);
		assertEquals(View.INVISIBLE, view(large, R.id.etc_stop).getVisibility());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent holds the keep-alive action, or null
	 * when none is set.
	 */
	private ShadowAlarmManager.ScheduledAlarm keepAlive() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if ("briberix.action.APPWIDGET_KEEP_ALIVE".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * True once any broadcast sent through the application had the refresh action; the shadow
	 * keeps every broadcast, so earlier ones count too.
	 */
	private boolean refreshSent() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("briberix.action.APPWIDGET_REFRESH_DURATION".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	// job 60
	@Test
	public void keepAliveLoopRunsTheRefreshWhileATaskPlays() throws Exception {
		// With a widget placed, starting a recording sets an ELAPSED_REALTIME keep-alive alarm in
		// the future and starts RefreshTimerService. Firing the alarm sets it again and starts the
		// service again.
		place(TaskUnifiedAppWidgetProvider.class, R.layout.appwidget_task);
		RecordWriter.getInstance(app).startRecording(1);
		idle();

		ShadowAlarmManager.ScheduledAlarm tick = keepAlive();
		assertEquals(AlarmManager.ELAPSED_REALTIME, tick.type);
		assertTrue(tick.triggerAtTime > SystemClock.elapsedRealtime());
		// Kept so the service can be built below with the same intent it was started with.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RefreshTimerService.class.getName(), service.getComponent().getClassName());
		alarms().fireAlarm(tick);
		idle();
		assertTrue(keepAlive() != null);
		assertEquals(RefreshTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The service is created by hand because Robolectric only records startService. The loop
		// polls up to 50 times at 100 ms, 5 seconds in all, since the refresh broadcast may arrive
		// after create returns.
		ServiceController<RefreshTimerService> running = Robolectric.buildService(RefreshTimerService.class, service).create();
		for (int i = 0; i < 50 && !refreshSent(); i++) {
			Thread.sleep(100);
		}
		running.destroy();
		assertTrue(refreshSent());

		// Stopping the recording should cancel the alarm and stop the service.
		RecordWriter.getInstance(app).stop();
		idle();
		assertNull(keepAlive());
		assertEquals(RefreshTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void keepAliveTickWithoutWidgetsEndsTheLoop() throws Exception {
		// With no widget placed, recording sets no alarm and starts no service. A keep-alive tick
		// that still arrives stops the service, ending the loop.
		RecordWriter.getInstance(app).startRecording(1);
		idle();
		assertNull(keepAlive());
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent("briberix.action.APPWIDGET_KEEP_ALIVE"));
		idle();
		assertEquals(RefreshTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
