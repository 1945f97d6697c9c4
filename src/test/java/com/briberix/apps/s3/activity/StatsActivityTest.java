/*
 * Robolectric tests that check what the stats screen shows against totals the test computes
 * itself. Records are written through RecordWriter at times counted from the current stats day and
 * kept in the records list. at, pageRange, expectedTotals and distinct then recompute each page's
 * range, study and etc totals, and the legend row counts from that list. Each test opens the
 * screen directly or through the main menu, picks a period in the spinner (0 day, 1 week, 2 month,
 * 3 custom) and reads totals, legend rows, pie pixels or the shared image. Tests that change the
 * default time zone restore it in finally.
 */
package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.briberix.apps.s3.Singletons;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Native graphics mode makes view.draw produce real pixels. Both colorsOf and the shared PNG
 * depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsActivityTest {

	/**
	 * One hour in milliseconds, used to turn record lengths and day-start offsets into times.
	 */
	private static final long HOUR = 3600000L;
	private static final int DAY_START_HOUR = 5; // AppPrefs' default day start
	/**
	 * The ARGB colours the group pie is expected to paint study and etc slices with, as read back
	 * pixel by pixel.
	 */
	private static final int STUDY_COLOR = 0xFF80A2C6;
	private static final int ETC_COLOR = 0xFFC47171;

	/** Records made: {tid, begin, end}. Tasks 1-6 are in the study groups, 7-14 in the etc groups. */
	private final List<long[]> records = new ArrayList<>();

	@Before
	@After
	public void resetSingletons() throws Exception {
		// Runs both before and after every test. Screens started through Screens are paused so
		// their timer ticks stop, then the app singletons are reset so no test sees another's
		// state.
		Screens.pauseAll();
		Singletons.reset();
	}

	/** Local midnight of the date of the current stats day (days start at 05:00). */
	private static Calendar statsToday() {
		Calendar c = Calendar.getInstance();
		// Shifting back five hours before truncating keeps the small hours on the previous date.
		// At 03:00 on day D the time becomes 22:00 on D-1, which truncates to midnight of D-1.
		c.add(Calendar.HOUR_OF_DAY, -DAY_START_HOUR);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar at(int daysAgo, int hour) {
		Calendar c = statsToday();
		c.add(Calendar.DATE, -daysAgo);
		// at(1, 9) is therefore 09:00 on the date before the current stats day's date.
		c.add(Calendar.HOUR_OF_DAY, hour);
		return c;
	}

	private void record(long tid, int daysAgo, int hour, double hours) throws Exception {
		long begin = at(daysAgo, hour).getTimeInMillis();
		// Fractional hours become milliseconds: 1.5 hours gives 5,400,000 ms.
		long end = begin + (long) (hours * HOUR);
		RecordWriter.getInstance(RuntimeEnvironment.getApplication()).start(tid, begin, end);
		// The same {tid, begin, end} is kept so the expectations are computed from exactly what
		// was written.
		records.add(new long[]{tid, begin, end});
	}

	/** Yesterday Korean (study) and Tennis (etc); more on earlier days, the first 40 days ago. */
	private void makeRecords() throws Exception {
		record(1, 1, 9, 2);
		record(9, 1, 18, 1.5);
		record(4, 2, 13, 1);
		record(13, 3, 20, 2);
		record(2, 5, 10, 3);
		record(1, 9, 10, 1);
		// This oldest record, 40 days back, fixes the first DAY page and so the day page count
		// checked in the first test.
		record(9, 40, 10, 1);
	}

	/** {study, etc} milliseconds of the records inside [from, to]. */
	private long[] expectedTotals(long from, long to) {
		long[] sums = new long[2];
		for (long[] r : records) {
			// Overlap of the record with the range. For a record from 09:00 to 11:00 and a range
			// starting at 10:00, d is one hour; d of zero or less means no overlap.
			long d = Math.min(r[2], to) - Math.max(r[1], from);
			if (d > 0) {
				// Task ids up to 6 count toward study, all others toward etc.
				sums[r[0] <= 6 ? 0 : 1] += d;
			}
		}
		return sums;
	}

	private static void settle() throws InterruptedException {
		// Thirty rounds of idling with 10 ms sleeps give background loads time to finish and post
		// their results to the main looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static StatsActivity startStats() throws InterruptedException {
		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		settle();
		return activity;
	}

	/** As a person opens it: the main screen's options menu. */
	private static StatsActivity startStatsFromMain() throws InterruptedException {
		MainActivity main = Screens.startMain();
		settle();
		// Clicks the stats item of the main screen's options menu. The started intent must target
		// StatsActivity and is then used to build it.
		shadowOf(main).clickMenuItem(R.id.action_stats);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	private static ViewPager showPeriod(StatsActivity activity, int position) throws InterruptedException {
		((Spinner) activity.findViewById(R.id.stats_spinner)).setSelection(position);
		settle();
		// After a period is picked, the container's first child is taken as that period's pager.
		return (ViewPager) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	private static View showPage(ViewPager pager, int item) throws InterruptedException {
		pager.setCurrentItem(item);
		settle();
		// Pages are tagged with their position. The int is boxed to an Integer, and
		// findViewWithTag matches tags by equals.
		return pager.findViewWithTag(item);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The "total" row of the day info: {study, etc}. */
	private static String[] shownTotals(View page) {
		// The day info's first child is its total row.
		View total = ((ViewGroup) page.findViewById(R.id.day_info)).getChildAt(0);
		return new String[]{text(total, R.id.study_info), text(total, R.id.etc_info)};
	}

	/** With nothing in the range the rows show their labels only. */
	private static String[] formatted(long[] totals) {
		// When both totals are zero the rows are expected to show empty text, not a zero duration.
		if (totals[0] == 0 && totals[1] == 0) {
			return new String[]{"", ""};
		}
		return new String[]{ElapsedTimeFormatter.formatHms(totals[0]), ElapsedTimeFormatter.formatHms(totals[1])};
	}

	private static Set<Integer> colorsOf(View view) {
		// Draws the view into a bitmap of its laid-out size and collects every distinct pixel
		// colour, so a test can ask whether a slice colour is painted at all.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Set<Integer> colors = new HashSet<>();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				colors.add(bitmap.getPixel(x, y));
			}
		}
		return colors;
	}

	/**
	 * [start, end] of the DAY (0), WEEK (1) or MONTH (2) page that lies the given number of pages
	 * before the current one; weeks start on firstDay.
	 */
	private static long[] pageRange(int period, int back, int firstDay) {
		Calendar from = statsToday();
		// Adding the five hours back turns the date's midnight into the moment the stats day
		// starts.
		from.add(Calendar.HOUR_OF_DAY, DAY_START_HOUR);
		if (period == 0) {
			from.add(Calendar.DATE, -back);
		} else if (period == 1) {
			// Moves back to the latest firstDay on or before the day, then back more weeks. A
			// Wednesday (4) with Sunday (1) goes back (4 - 1 + 7) % 7 = 3 days; with Saturday (7)
			// it goes back (4 - 7 + 7) % 7 = 4 days.
			from.add(Calendar.DATE, -(from.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7 - 7 * back);
		} else {
			// Month pages start on the first of the month at the day-start hour.
			from.set(Calendar.DAY_OF_MONTH, 1);
			from.add(Calendar.MONTH, -back);
		}
		Calendar to = (Calendar) from.clone();
		to.add(period == 0 ? Calendar.DATE : period == 1 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
		// The end is one millisecond before the next period starts, so the range is inclusive. A
		// day page runs from 05:00 to 04:59:59.999 the next day.
		return new long[]{from.getTimeInMillis(), to.getTimeInMillis() - 1};
	}

	/** Tasks, or groups (tasks 1-3, 4-6, 7-8, 9-11, 12-14), with time in [from, to]. */
	private int distinct(long from, long to, boolean tasks) {
		Set<Long> seen = new HashSet<>();
		for (long[] r : records) {
			// Uses the same overlap as expectedTotals: a record touching the range only at an edge
			// does not count.
			if (Math.min(r[2], to) > Math.max(r[1], from)) {
				long tid = r[0];
				// Groups get their own negative keys. For example tid 9 maps to -4 and tid 2 to
				// -1, so tasks of one group collapse to one entry.
				seen.add(tasks ? tid : tid <= 3 ? -1 : tid <= 6 ? -2 : tid <= 8 ? -3 : tid <= 11 ? -4 : -5);
			}
		}
		return seen.size();
	}

	@Test
	public void dayWeekAndMonthPagesShowTheTotalsOfTheirRecords() throws Exception {
		makeRecords();
		StatsActivity activity = startStatsFromMain();
		for (int period = 0; period <= 2; period++) {
			ViewPager pager = showPeriod(activity, period);
			int count = pager.getAdapter().getCount();
			// Each period opens on its newest page, the last item.
			assertEquals(count - 1, pager.getCurrentItem());
			for (int back = 0; back <= 1; back++) {
				// Checks the current page and the one before it for each period, with weeks
				// starting on Sunday.
				View page = showPage(pager, count - 1 - back);
				long[] range = pageRange(period, back, Calendar.SUNDAY);
				long start = range[0], end = range[1];
				assertArrayEquals(formatted(expectedTotals(start, end)), shownTotals(page));
				assertEquals(distinct(start, end, true),
						((ViewGroup) page.findViewById(R.id.task_first_pie_legend)).getChildCount());
				// The group-first legend is expected to hold one row per group plus one row per
				// task with time in the range.
				assertEquals(distinct(start, end, false) + distinct(start, end, true),
						((ViewGroup) page.findViewById(R.id.group_first_pie_legend)).getChildCount());
			}
		}
		// DAY's page count is the native day count: from the first record's day to today, both ends.
		assertEquals(41, showPeriod(activity, 0).getAdapter().getCount());
	}

	@Test
	public void weeksStartOnTheChosenFirstDay() throws Exception {
		makeRecords();
		// position 6 of the settings' list of weekdays: Saturday
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setFirstDayOfWeekPos(6);
		ViewPager pager = showPeriod(startStats(), 1);
		long[] range = pageRange(1, 0, Calendar.SATURDAY);
		assertArrayEquals(formatted(expectedTotals(range[0], range[1])),
				shownTotals(pager.findViewWithTag(pager.getCurrentItem())));
	}

	@Test
	public void weekCountKeepsTheWeekOfTheClocksGoingForward() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone in summer time now, and a first record from before its clocks went forward.
		TimeZone summer = TimeZone.getTimeZone("America/New_York");
		// Falls back to the second zone when the first is not in summer time at this moment.
		if (!summer.inDaylightTime(new Date())) {
			summer = TimeZone.getTimeZone("Australia/Sydney");
		}
		TimeZone.setDefault(summer);
		try {
			Calendar first = statsToday();
			// Walks back a day at a time until noon of that date is outside summer time. The
			// record written below therefore lies before the clocks went forward.
			while (summer.inDaylightTime(new Date(first.getTimeInMillis() + 12 * HOUR))) {
				first.add(Calendar.DATE, -1);
			}
			RecordWriter.getInstance(RuntimeEnvironment.getApplication()).start(9,
					first.getTimeInMillis() + 12 * HOUR, first.getTimeInMillis() + 13 * HOUR);
			Calendar today = statsToday();
			// Both dates are moved to the Sunday of their week, so counting whole weeks between
			// them is exact.
			today.add(Calendar.DATE, Calendar.SUNDAY - today.get(Calendar.DAY_OF_WEEK));
			first.add(Calendar.DATE, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
			int weeks = 1;
			// Starts at one and adds one per seven-day step until the first record's week reaches
			// this week, so both ends are counted. Records in the current week give 1.
			for (; first.before(today); first.add(Calendar.DATE, 7)) {
				weeks++;
			}
			assertEquals(weeks, showPeriod(startStats(), 1).getAdapter().getCount());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dayPagesBeginAtTheDayStartAfterAFirstRecordOnAClockChangeDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// A midnight day start makes the clock-change day's first hour the edge of its day
			// page.
			AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDayStart(new DayStart(0, 0));
			RecordWriter writer = RecordWriter.getInstance(RuntimeEnvironment.getApplication());
			// New York's clocks went forward at 02:00 on 2026-03-08.
			Calendar c = Calendar.getInstance();
			c.set(2026, Calendar.MARCH, 8, 12, 0, 0);
			writer.start(1, c.getTimeInMillis(), c.getTimeInMillis() + HOUR);
			// yesterday from 23:30 to 23:50
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -1);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 30);
			// HOUR / 3 is 20 minutes, written as etc time for task 9 ending at 23:50.
			writer.start(9, c.getTimeInMillis(), c.getTimeInMillis() + HOUR / 3);

			ViewPager pager = showPeriod(startStats(), 0);
			// The second-to-last page is yesterday. Its only time must be the etc record, with
			// zero study.
			View yesterday = showPage(pager, pager.getAdapter().getCount() - 2);
			assertArrayEquals(formatted(new long[]{0, HOUR / 3}), shownTotals(yesterday));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withoutRecordsThePeriodHasOneEmptyPage() throws Exception {
		StatsActivity activity = startStats();
		ViewPager pager = showPeriod(activity, 1);
		// With nothing recorded the week period still has a single page.
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.findViewWithTag(0);
		// Both navigation arrows are hidden, as there is no other page to move to.
		assertEquals(View.GONE, page.findViewById(R.id.more_left).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.more_right).getVisibility());
		assertArrayEquals(formatted(new long[]{0, 0}), shownTotals(page));
	}

	@Test
	public void customRangeIsBuiltForTheChosenDates() throws Exception {
		makeRecords();
		StatsActivity activity = startStats();
		ViewPager pager = showPeriod(activity, 3);
		// The custom period opens on item 1, the setup page with the date pickers.
		assertEquals(1, pager.getCurrentItem());
		View setup = pager.findViewWithTag(1);
		Calendar from = at(3, 0), to = at(1, 0);
		DateTaps.pick((DatePickerView) setup.findViewById(R.id.from), from);
		DateTaps.pick((DatePickerView) setup.findViewById(R.id.to), to);
		setup.findViewById(R.id.create_stats).performClick();
		settle();

		// Creating the stats moves the pager to item 0, which shows the result page.
		assertEquals(0, pager.getCurrentItem());
		View page = pager.findViewWithTag(0);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(from.getTime()) + " ~ " + day.format(to.getTime()), text(page, R.id.duration_title));
		// The range runs from the day start on the from date to one millisecond before the day
		// start after the to date. Both dates are covered whole, e.g. from 05:00 three days back
		// to 04:59:59.999 on the current stats date.
		long start = from.getTimeInMillis() + DAY_START_HOUR * HOUR;
		long end = to.getTimeInMillis() + (24 + DAY_START_HOUR) * HOUR - 1;
		assertArrayEquals(formatted(expectedTotals(start, end)), shownTotals(page));
	}

	@Test
	public void customPickersKeepFromBeforeTo() throws Exception {
		StatsActivity activity = startStats();
		View setup = showPeriod(activity, 3).findViewWithTag(1);
		DatePickerView fromPicker = (DatePickerView) setup.findViewById(R.id.from);
		DatePickerView toPicker = (DatePickerView) setup.findViewById(R.id.to);
		Calendar from = Calendar.getInstance();
		// Captures the from picker's initial millis so the expected moves can be derived from it.
		from.setTimeInMillis(fromPicker.getMillis());

		// "to" on the "from" day moves "from" one day back
		DateTaps.pick(toPicker, from);
		// The to picker keeps the picked value while the from picker moves back one day.
		assertEquals(from.getTimeInMillis(), toPicker.getMillis());
		from.add(Calendar.DATE, -1);
		assertEquals(from.getTimeInMillis(), fromPicker.getMillis());

		// "from" after "to" moves "to" one day after "from"
		Calendar later = (Calendar) from.clone();
		later.add(Calendar.DATE, 10);
		DateTaps.pick(fromPicker, later);
		later.add(Calendar.DATE, 1);
		// Picking a from date ten days later pushes the to picker to the day after it.
		assertEquals(later.getTimeInMillis(), toPicker.getMillis());
	}

	@Test
	public void customRangeFromADayWithoutMidnightStartsOnThatDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Havana's clocks go from 00:00 to 01:00 on 2026-03-08.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Havana"));
		try {
			// With a midnight day start, the chosen from date is a day whose first hour is skipped
			// by the clock change.
			AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDayStart(new DayStart(0, 0));
			ViewPager pager = showPeriod(startStats(), 3);
			View setup = pager.findViewWithTag(1);
			Calendar from = Calendar.getInstance();
			from.set(2026, Calendar.MARCH, 8);
			Calendar to = (Calendar) from.clone();
			to.add(Calendar.DATE, 1);
			DateTaps.pick((DatePickerView) setup.findViewById(R.id.from), from);
			DateTaps.pick((DatePickerView) setup.findViewById(R.id.to), to);
			setup.findViewById(R.id.create_stats).performClick();
			settle();
			// The title must show the chosen dates and not slip to the previous one.
			assertEquals("2026-03-08 ~ 2026-03-09", text(pager.findViewWithTag(0), R.id.duration_title));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void invertedCustomRangeEndsAtItsFinishAndSpansTwoDays() throws Exception {
		makeRecords();
		AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		// The start is set one day back and the finish five days back, so the start lies after the
		// finish.
		prefs.setCustomStartTime(at(1, 0).getTimeInMillis());
		prefs.setCustomFinishTime(at(5, 0).getTimeInMillis());
		StatsActivity activity = startStats();
		View page = showPeriod(activity, 3).findViewWithTag(0);

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The title is expected to span the day before the finish date through the finish date.
		assertEquals(day.format(at(6, 0).getTime()) + " ~ " + day.format(at(5, 0).getTime()),
				text(page, R.id.duration_title));
		long start = at(6, DAY_START_HOUR).getTimeInMillis();
		// The totals must cover exactly 48 hours from the day start six days back.
		assertArrayEquals(formatted(expectedTotals(start, start + 48 * HOUR - 1)), shownTotals(page));
	}

	@Test
	public void studyAndEtcChecksRefilterThePiesAndLegends() throws Exception {
		makeRecords();
		StatsActivity activity = startStats();
		ViewPager pager = showPeriod(activity, 0);
		// yesterday: Korean (study) and Tennis (etc)
		View page = showPage(pager, pager.getAdapter().getCount() - 2);
		View groupPie = page.findViewById(R.id.group_first_pie_chart);
		ViewGroup groupLegend = (ViewGroup) page.findViewById(R.id.group_first_pie_legend);
		ViewGroup taskLegend = (ViewGroup) page.findViewById(R.id.task_first_pie_legend);
		// Yesterday has one study task and one etc task in two groups, so the group legend starts
		// with 2 groups plus 2 tasks, 4 rows.
		assertTrue(colorsOf(groupPie).contains(STUDY_COLOR));
		assertEquals(4, groupLegend.getChildCount());

		page.findViewById(R.id.group_first_study_check).performClick();
		Set<Integer> colors = colorsOf(groupPie);
		// Unchecking study must remove its colour from the pie and leave only the etc group and
		// its task in the legend.
		assertFalse(colors.contains(STUDY_COLOR));
		assertTrue(colors.contains(ETC_COLOR));
		assertEquals(2, groupLegend.getChildCount());
		assertEquals("Exercise", text(groupLegend.getChildAt(0), R.id.name));

		page.findViewById(R.id.group_first_etc_check).performClick();
		colors = colorsOf(groupPie);
		// With both unchecked neither slice colour is painted and the legend is empty.
		assertFalse(colors.contains(STUDY_COLOR) || colors.contains(ETC_COLOR));
		assertEquals(0, groupLegend.getChildCount());

		page.findViewById(R.id.task_first_etc_check).performClick();
		// Hiding etc in the task pie leaves the single study task, which takes the whole share.
		assertEquals(1, taskLegend.getChildCount());
		assertEquals("Korean", text(taskLegend.getChildAt(0), R.id.task_name));
		assertEquals("100.0%", text(taskLegend.getChildAt(0), R.id.percent));
	}

	@Test
	public void shareWritesThePageImageAndSendsIt() throws Exception {
		makeRecords();
		// Granted so the screen can write the image to external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ComponentName target = new ComponentName("org.example.share", "org.example.share.Send");
		// Registers one activity that accepts ACTION_SEND for image types, so the share sub-menu
		// has exactly one target to list.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
		StatsActivity activity = startStats();
		ViewPager pager = showPeriod(activity, 1);
		View shown = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.stats_fullscreen);

		// the action bar's share item: its sub-menu lists the share targets, and a person picks one
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem share = menu.findItem(R.id.action_share_stats);
		menu.performItemAction(share, 0);
		MenuItem pick = share.getSubMenu().getItem(0);
		menu.performItemAction(pick, 0);

		File file = new File(Environment.getExternalStorageDirectory(), "S3_SHARE.png");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(target, sent.getComponent());
		// The sent intent must carry the written file as its stream.
		assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		BufferedImage image = ImageIO.read(file);
		// The image must match the size of the current page's stats_fullscreen view.
		assertEquals(shown.getWidth(), image.getWidth());
		assertEquals(shown.getHeight(), image.getHeight());
	}

	@Test
	public void shareFromTheCustomSetupCapturesPageZeroAndNeedsATarget() throws Exception {
		StatsActivity activity = startStats();
		ViewPager pager = showPeriod(activity, 3);
		File file = new File(Environment.getExternalStorageDirectory(), "S3_SHARE.png");
		// Removes any image left by an earlier test so the existence check below means something.
		file.delete();

		// an intent without a target: nothing is captured
		activity.onShareTargetSelected(null, new Intent(Intent.ACTION_SEND));
		assertFalse(file.exists());

		Intent chosen = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("org.example.share", "Send"));
		activity.onShareTargetSelected(null, chosen);
		settle();
		// Sharing from the setup page switches the pager to page 0 and captures that page, whose
		// height the image must match.
		assertEquals(0, pager.getCurrentItem());
		View pageZero = pager.findViewWithTag(0).findViewById(R.id.stats_fullscreen);
		assertEquals(pageZero.getHeight(), ImageIO.read(file).getHeight());
	}
}
