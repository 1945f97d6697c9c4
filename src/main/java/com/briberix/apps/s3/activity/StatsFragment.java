/*
 * Shows statistics for one page of a period pager, or a date-picker page for choosing a custom
 * range. onCreate reads the period, page and millisecond range from the arguments that newInstance
 * packed. onActivityCreated then either wires the two pickers, or builds a DailyStats and starts a
 * cursor loader over items that overlap the range. Each finished load goes through swapData, which
 * refills the stats and redraws the line/bar chart, the versus chart, the summary rows and both
 * pie panels. Each pie panel keeps its own study/etc filter, toggled by two check buttons, and
 * that filter picks the slices, the legend rows and the percentage base.
 */
package com.briberix.apps.s3.activity;

import android.app.AlarmManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.common.Period;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.s3.widget.ItemClickListener;
import com.briberix.apps.s3.widget.LineBarChartView;
import com.briberix.apps.s3.widget.PieChartView;
import com.briberix.apps.s3.widget.SortOrder;
import com.briberix.apps.s3.widget.VersusChartView;
import com.briberix.apps.sc.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Hosts its own cursor loader, handles clicks on the filter buttons and the create button, and
 * receives day picks from both date pickers through ItemClickListener.
 */
public class StatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, ItemClickListener {
	/**
	 * Aggregated sums and day buckets for the range; stays null on the custom setup page, where no
	 * loader is started, and swapData checks for that.
	 */
	private DailyStats statsData;
	/**
	 * Start and end of the queried range in epoch milliseconds; after onCreate, rangeStart is
	 * always below rangeEnd.
	 */
	private long rangeStart;
	private long rangeEnd;
	/**
	 * Period kind of this page; together with pageNum it selects the layout, the title format and
	 * whether stats are loaded at all.
	 */
	private Period statsType;

	private LineBarChartView lineBarChart;
	/**
	 * Zero-based page index; with totalPages it decides which navigation arrows show, and for a
	 * CUSTOM period page 0 is the stats page and any other page is the setup page.
	 */
	private int pageNum;
	private int totalPages;
	private VersusChartView versusChart;
	private LinearLayout dayInfoLayout;

	private ImageButton groupStudyCheck;
	private ImageButton groupEtcCheck;
	private PieChartView groupPieChart;
	private LinearLayout groupLegend;
	private ImageButton taskStudyCheck;
	private ImageButton taskEtcCheck;
	private PieChartView taskPieChart;
	private LinearLayout taskLegend;

	/**
	 * Independent filters for the group-first and task-first panels; both start at BOTH, and each
	 * check button flips one category in or out.
	 */
	private CategoryType groupFilter;
	private CategoryType taskFilter;

	/**
	 * Notified after a custom range is saved; may be null, in which case saving only writes
	 * preferences.
	 */
	private StatsChangeListener changeListener;

	/**
	 * Assigned only on the custom setup page; onItemClick reads both pickers, so it relies on
	 * setupCustomPickers having run.
	 */
	private DatePickerView fromPicker;
	private DatePickerView toPicker;

	/**
	 * Returns the total that legend percentages are divided by for a filter: the full total for
	 * BOTH, one category's total for STUDY or ETC, or 0 for NONE.
	 */
	private long categoryDuration(CategoryType type) {
		long r;
		switch(type) {
			case BOTH:
				r = statsData.getSums().getTotal();
				break;
			case STUDY:
				r = statsData.getSums().getStudyTotal();
				break;
			case ETC:
				r = statsData.getSums().getEtcTotal();
				break;
			case NONE:
				r = 0;
				break;
			default:
				throw new IllegalArgumentException("UNKNOWN CATEGORY TYPE: " + type);
		}
		return r;
	}

	/**
	 * Packs the page parameters into the fragment arguments so they are restored with the
	 * fragment; the keys must match those read in onCreate.
	 */
	static StatsFragment newInstance(int statsType, int pageNum, int totalPages,
			long start, long finish) {
		StatsFragment f = new StatsFragment();
		Bundle args = new Bundle();

		args.putInt("stats_type_value", statsType);
		args.putInt("page_num", pageNum);
		args.putInt("total_pages", totalPages);
		args.putLong("start", start);
		args.putLong("finish", finish);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without newInstance has no arguments and fails here.
		Bundle args = getArguments();
		if (args == null) {
			throw new IllegalArgumentException("no proper args!");
		}
		statsType = Period.fromValue(args.getInt("stats_type_value"));
		pageNum = args.getInt("page_num");
		totalPages = args.getInt("total_pages");
		rangeStart = args.getLong("start");
		rangeEnd = args.getLong("finish");
		if (rangeStart >= rangeEnd) {
			// an empty or inverted range is moved back to end at the finish time
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(rangeEnd);
			// The two calls set rangeStart to rangeEnd minus two calendar days plus one
			// millisecond, which is always below rangeEnd.
			cal.add(Calendar.DATE, -1 - 1);
			cal.add(Calendar.MILLISECOND, 1);
			rangeStart = cal.getTimeInMillis();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A CUSTOM period uses page 0 for the saved range's stats and any other page for the setup
		// form; onActivityCreated repeats the same test to decide what to wire up.
		if (statsType == Period.CUSTOM && pageNum != 0) {
			return inflater.inflate(R.layout.fragment_stats_custom_setup, container, false);
		}
		else {
			return inflater.inflate(R.layout.fragment_stats, container, false);
		}
	}

	/**
	 * Picks the title format by period; any period outside the four handled ones throws.
	 */
	private String periodTitle() {
		String title;
		switch (statsType) {
			case DAY:
				title = formatDayTitle();
				break;
			case WEEK:
				title = formatWeekTitle();
				break;
			case MONTH:
				title = formatMonthTitle();
				break;
			case CUSTOM:
				title = formatCustomTitle();
				break;
			default:
				throw new IllegalArgumentException("UNKNOWN STATS TYPE: " + statsType);
		}
		return title;
	}

	/**
	 * Formats the day after rangeStart, with its weekday name, in the default locale and time
	 * zone.
	 */
	private String formatDayTitle() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(rangeStart);
		cal.add(Calendar.DATE, 1);

		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd (E)");
		return formatter.format(cal.getTime());
	}

	/**
	 * The month title is taken straight from rangeStart, so that instant decides which month is
	 * named.
	 */
	private String formatMonthTitle() {
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM");
		return formatter.format(new Date(rangeStart));
	}

	/**
	 * The label ends six calendar days after rangeStart, so it spans seven days counting both
	 * ends.
	 */
	private String formatWeekTitle() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(rangeStart);
		cal.add(Calendar.DATE, 6);
		return formatDateRange(rangeStart, cal.getTimeInMillis());
	}

	/**
	 * On the stats page the end is moved back by the preference day-start offset, the same shift
	 * setupCustomPickers applies to the to picker, so the title and picker agree; the setup page
	 * shows the set string instead.
	 */
	private String formatCustomTitle() {
		if (pageNum == 0) {
			return formatDateRange(rangeStart, rangeEnd
					- AppPrefs.getInstance(getActivity()).getDayStart().getOffsetMillis());
		}
		else {
			return getActivity().getResources().getString(R.string.set);
		}
	}

	/**
	 * Label for a summary row built by refreshDayInfo: row 0 is total, row 1 is daily average, and
	 * any other row gives null.
	 */
	private String summaryLabel(int row) {
		String s = null;
		switch (row) {
		case 0:
			s = getActivity().getResources().getString(R.string.total);
			break;
		case 1:
			s = getActivity().getResources().getString(R.string.avg_daily);
			break;
		}
		return s;
	}

	/**
	 * STUDY fills the study column and every other type fills the etc column; any row beyond 1
	 * shows zero.
	 */
	private String summaryValue(int row, CategoryType type) {
		String s = null;
		CategorySums baseSums = statsData.getSums();
		// DAY periods divide by 1 and others by the data day count. A count of 0 shows zero
		// instead of dividing. Integer division truncates, so a total of 10 over 3 shows 3.
		int days = statsData.getPeriodType() == Period.DAY ? 1 : statsData
				.getDataDayCount();
		switch (type) {
		case STUDY:
			switch (row) {
			case 0:
				s = ElapsedTimeFormatter.formatHms(baseSums.getStudyTotal());
				break;
			case 1:
				if (days > 0)
					s = ElapsedTimeFormatter.formatHms(baseSums
							.getStudyTotal() / days);
				else
					s = ElapsedTimeFormatter.formatHms(0);
				break;
			default:
				s = ElapsedTimeFormatter.formatHms(0);
			}
			break;
		default:
			switch (row) {
			case 0:
				s = ElapsedTimeFormatter.formatHms(baseSums.getEtcTotal());
				break;
			case 1:
				if (days > 0)
					s = ElapsedTimeFormatter.formatHms(baseSums.getEtcTotal()
							/ days);
				else
					s = ElapsedTimeFormatter.formatHms(0);
				break;
			default:
				s = ElapsedTimeFormatter.formatHms(0);
			}
			break;
		}
		return s;
	}

	/**
	 * Formats both ends as yyyy-MM-dd in the default time zone and joins them with a tilde, e.g.
	 * "2024-01-01 ~ 2024-01-07" in that form.
	 */
	private String formatDateRange(long start, long finish) {
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		String s = formatter.format(new Date(start));
		s += " ~ ";
		formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
		s += formatter.format(new Date(finish));
		return s;
	}

	/**
	 * Loader Callbacks
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects items that overlap the range: those that ended at or after rangeStart and began
		// before rangeEnd, plus those with an end of 0, which are matched by begin time alone;
		// rows come back ordered by begin time.
		String[] selectionArgs = { String.valueOf(rangeStart),
				String.valueOf(rangeEnd), String.valueOf(rangeEnd) };
		return new CursorLoader(getActivity(), DbTables.ItemColumns.CONTENT_URI, null,
				"(i_end >= ? AND i_begin < ?) OR (i_begin < ? AND i_end == 0)",
				selectionArgs, "i_begin");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is null if onCreateView returned no view; in that case nothing is set up.
		View v = getView();
		if (v != null) {
			setupTitle(v);
			// On the setup page only the pickers are wired; no loader or stats object is created.
			if (statsType == Period.CUSTOM && pageNum != 0) {
				setupCustomPickers(v);
			}
			else {
				getLoaderManager().initLoader(0, null, this);
				TaskStore taskStore = TaskStore.getInstance(getActivity());
				GroupCache groupCache = GroupCache.getInstance(getActivity());
				CategoryCache categoryCache = CategoryCache.getInstance(getActivity());
				// statsData must exist before the chart setups below, which hand it to the charts.
				// The filters must be set before the panel setups, whose icon update switches on
				// them and would throw on null.
				statsData = new DailyStats(statsType, rangeStart,
						rangeEnd, taskStore, groupCache, categoryCache);
				groupFilter = CategoryType.BOTH;
				taskFilter = CategoryType.BOTH;
				setupLineChart(v);
				setupVersusChart(v);
				setupDayInfo(v);
				// The pie charts and legends stay empty until the first load reaches swapData or a
				// toggle redraws them.
				setupGroupPanel(v);
				setupTaskPanel(v);
			}
			v.setTag(Integer.valueOf(pageNum));
		}
	}

	private void setupTitle(View v) {
		String title = periodTitle();
		TextView titleView = (TextView) v.findViewById(R.id.duration_title);
		titleView.setText(title);
		updateNavArrows(v);
	}

	/**
	 * Hides the left arrow on the first page and the right arrow on the last; with totalPages 1
	 * both are hidden, and with 5 pages, page 4 hides only the right one.
	 */
	private void updateNavArrows(View v) {
		if (pageNum <= 0) {
			View leftIcon = v.findViewById(R.id.more_left);
			leftIcon.setVisibility(View.GONE);
		}
		if (pageNum >= totalPages - 1) {
			View rightIcon = v.findViewById(R.id.more_right);
			rightIcon.setVisibility(View.GONE);
		}
	}

	private void setupLineChart(View v) {
		lineBarChart = (LineBarChartView) v.findViewById(R.id.line_or_bar_chart);
		lineBarChart.setChartData(statsData);
	}

	private void setupVersusChart(View v) {
		versusChart = (VersusChartView) v.findViewById(R.id.versus_chart);
		versusChart.setChartData(statsData);
	}
	
	/**
	 * Fills the two summary rows at once; before any data arrives they show labels only.
	 */
	private void setupDayInfo(View v) {
		dayInfoLayout = (LinearLayout) v.findViewById(R.id.day_info);
		refreshDayInfo();
	}

	/**
	 * Only stores the pie chart and legend views; they are filled later by swapData and the toggle
	 * handlers.
	 */
	private void setupGroupPanel(View v) {
		groupStudyCheck = (ImageButton) v
				.findViewById(R.id.group_first_study_check);
		groupStudyCheck.setOnClickListener(this);
		groupEtcCheck = (ImageButton) v
				.findViewById(R.id.group_first_etc_check);
		groupEtcCheck.setOnClickListener(this);
		updateGroupIcons();
		groupPieChart = (PieChartView) v
				.findViewById(R.id.group_first_pie_chart);
		groupLegend = (LinearLayout) v
				.findViewById(R.id.group_first_pie_legend);
	}

	private void setupTaskPanel(View v) {
		taskStudyCheck = (ImageButton) v
				.findViewById(R.id.task_first_study_check);
		taskStudyCheck.setOnClickListener(this);
		taskEtcCheck = (ImageButton) v.findViewById(R.id.task_first_etc_check);
		taskEtcCheck.setOnClickListener(this);
		updateTaskIcons();
		taskPieChart = (PieChartView) v
				.findViewById(R.id.task_first_pie_chart);
		taskLegend = (LinearLayout) v.findViewById(R.id.task_first_pie_legend);
	}

	/**
	 * Shows a checked icon for each category the filter includes; NONE and any other value show
	 * both unchecked.
	 */
	private void updateGroupIcons() {
		switch (groupFilter) {
		case STUDY:
			groupStudyCheck.setImageResource(R.drawable.ic_stats_study);
			groupEtcCheck.setImageResource(R.drawable.ic_stats_etc_uncheck);
			break;
		case ETC:
			groupStudyCheck.setImageResource(R.drawable.ic_stats_study_uncheck);
			groupEtcCheck.setImageResource(R.drawable.ic_stats_etc);
			break;
		case BOTH:
			groupStudyCheck.setImageResource(R.drawable.ic_stats_study);
			groupEtcCheck.setImageResource(R.drawable.ic_stats_etc);
			break;
		default:
			groupStudyCheck.setImageResource(R.drawable.ic_stats_study_uncheck);
			groupEtcCheck.setImageResource(R.drawable.ic_stats_etc_uncheck);
			break;
		}
	}

	/**
	 * Same mapping as updateGroupIcons, except that an unhandled value throws instead of
	 * unchecking both icons.
	 */
	private void updateTaskIcons() {
		switch (taskFilter) {
		case STUDY:
			taskStudyCheck.setImageResource(R.drawable.ic_stats_study);
			taskEtcCheck.setImageResource(R.drawable.ic_stats_etc_uncheck);
			break;
		case ETC:
			taskStudyCheck.setImageResource(R.drawable.ic_stats_study_uncheck);
			taskEtcCheck.setImageResource(R.drawable.ic_stats_etc);
			break;
		case BOTH:
			taskStudyCheck.setImageResource(R.drawable.ic_stats_study);
			taskEtcCheck.setImageResource(R.drawable.ic_stats_etc);
			break;
		case NONE:
			taskStudyCheck.setImageResource(R.drawable.ic_stats_study_uncheck);
			taskEtcCheck.setImageResource(R.drawable.ic_stats_etc_uncheck);
			break;
		default:
			throw new IllegalArgumentException("UNKNOWN CATEGORY TYPE: "
					+ taskFilter);
		}
	}
	
	/**
	 * Rebuilds the two summary rows from scratch; when statsData is null or its sums are empty,
	 * only the labels are set and the value cells keep what the row layout holds.
	 */
	private void refreshDayInfo() {
		boolean dontFill = true;
		if (statsData != null) {
			dontFill = statsData.getSums().isEmpty();
		}

		if (dayInfoLayout != null) {
			dayInfoLayout.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < 2; ++i) {
			View v = inflater.inflate(R.layout.stats_list_day_info_row,
					dayInfoLayout, false);
			TextView labelView = (TextView) v.findViewById(R.id.legend);
			TextView studyView = (TextView) v.findViewById(R.id.study_info);
			TextView etcView = (TextView) v.findViewById(R.id.etc_info);
			// Odd rows get a light grey background, so the daily-average row is the shaded one.
			if (i % 2 != 0) {
				v.findViewById(R.id.background).setBackgroundColor(0xFFFAFAFA);
			}
			labelView.setText(summaryLabel(i));
			if (!dontFill) {
				studyView.setText(summaryValue(i, CategoryType.STUDY));
				etcView.setText(summaryValue(i, CategoryType.ETC));
			}
			dayInfoLayout.addView(v);
		}
	}

	/**
	 * Treats the filter as two switches and flips the study one: NONE to STUDY, STUDY to NONE, ETC
	 * to BOTH, BOTH to ETC; the icons, pie and legend are then redrawn.
	 */
	private void toggleGroupStudy() {
		if (groupFilter == CategoryType.NONE)
			groupFilter = CategoryType.STUDY;
		else if (groupFilter == CategoryType.STUDY)
			groupFilter = CategoryType.NONE;
		else if (groupFilter == CategoryType.ETC)
			groupFilter = CategoryType.BOTH;
		else if (groupFilter == CategoryType.BOTH)
			groupFilter = CategoryType.ETC;
		refreshGroupPie();
	}

	/**
	 * Flips the etc switch the same way: NONE to ETC, ETC to NONE, STUDY to BOTH, BOTH to STUDY.
	 */
	private void toggleGroupEtc() {
		if (groupFilter == CategoryType.NONE)
			groupFilter = CategoryType.ETC;
		else if (groupFilter == CategoryType.STUDY)
			groupFilter = CategoryType.BOTH;
		else if (groupFilter == CategoryType.ETC)
			groupFilter = CategoryType.NONE;
		else if (groupFilter == CategoryType.BOTH)
			groupFilter = CategoryType.STUDY;
		refreshGroupPie();
	}

	/**
	 * Updates the icons first, then the pie and legend, which both read the updated filter.
	 */
	private void refreshGroupPie() {
		updateGroupIcons();
		groupPieChart.setData(statsData, groupFilter, SortOrder.GROUP_FIRST);
		refreshGroupLegend();
	}

	/**
	 * Lists each group that passes the filter as a header row followed by one row per task
	 * session, each with its percentage of the filter's total duration.
	 */
	private void refreshGroupLegend() {
		groupLegend.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Percent with exactly one decimal; in an English locale 0.25 prints as 25.0%.
		NumberFormat floatFmt = NumberFormat.getPercentInstance();
		floatFmt.setMinimumFractionDigits(1);
		floatFmt.setMaximumFractionDigits(1);
		NumberFormat intFmt = NumberFormat.getInstance();
		// Every percentage in this legend is relative to this total; e.g. a 30-minute group under
		// a 120-minute study total with the STUDY filter shows 25.0%.
		long groupDuration = categoryDuration(groupFilter);
		for (TaskTotal tt : statsData.getSums().getSortedEntries()) {
			if (isCategoryExcluded(groupFilter, tt.getCategory()))
				continue;
			View rowMain = inflater.inflate(R.layout.stats_list_group_row,
					groupLegend, false);
			int bgColor;
			// Header tint is blue for STUDY and pink for every other category.
			if (tt.getCategory() == CategoryType.STUDY) {
				bgColor = 0xFFE2F4FB;
			}
			else {
				bgColor = 0xFFFFE4E4;
			}
			rowMain.findViewById(R.id.background).setBackgroundColor(bgColor);
			BulletView bullet = (BulletView) rowMain
					.findViewById(R.id.bullet);
			bullet.setColor(tt.getGroup().getColor());
			TextView nameView = (TextView) rowMain.findViewById(R.id.name);
			nameView.setText(tt.getGroup().getName());
			long totalDuration = tt.getTotalDuration();
			TextView durationView = (TextView) rowMain
					.findViewById(R.id.duration);
			durationView.setText(ElapsedTimeFormatter
					.formatHms(totalDuration));
			TextView percentView = (TextView) rowMain
					.findViewById(R.id.percent);
			percentView.setText(floatFmt.format((float) totalDuration
					/ groupDuration));
			TextView countView = (TextView) rowMain.findViewById(R.id.count);
			countView.setText(intFmt.format(tt.getCount()));
			groupLegend.addView(rowMain);
			
			// Task rows under each group alternate white and grey, restarting at white for every
			// group.
			boolean colorFlip = true;
			for (SessionTotal st : tt.getSessions()) {
				rowMain = inflater.inflate(R.layout.stats_list_task_row,
						groupLegend, false);
				rowMain.findViewById(R.id.background).setBackgroundColor(
						colorFlip ? 0xFFFFFFFF : 0xFFFAFAFA);
				colorFlip = !colorFlip;
				bullet = ((BulletView) rowMain.findViewById(R.id.bullet));
				bullet.setColor(st.getTask().getColor());
				nameView = ((TextView) rowMain.findViewById(R.id.name));
				nameView.setText(st.getTask().getName());
				totalDuration = st.getTotalDuration();
				durationView = (TextView) rowMain.findViewById(R.id.duration);
				// Duration text is blue for study tasks and red for all others.
				durationView.setTextColor(st.getCategory() == CategoryType.STUDY ? 0xFF80A2C6
						: 0xFFC47171);
				durationView.setText(ElapsedTimeFormatter
						.formatHms(totalDuration));
				percentView = ((TextView) rowMain.findViewById(R.id.percent));
				percentView.setText(floatFmt.format((float) totalDuration
						/ groupDuration));
				countView = (TextView) rowMain.findViewById(R.id.count);
				countView.setText(intFmt.format(st.getCount()));
				groupLegend.addView(rowMain);
			}
		}
	}

	private void toggleTaskStudy() {
		if (taskFilter == CategoryType.NONE)
			taskFilter = CategoryType.STUDY;
		else if (taskFilter == CategoryType.STUDY)
			taskFilter = CategoryType.NONE;
		else if (taskFilter == CategoryType.ETC)
			taskFilter = CategoryType.BOTH;
		else if (taskFilter == CategoryType.BOTH)
			taskFilter = CategoryType.ETC;
		refreshTaskPie();
	}

	private void toggleTaskEtc() {
		if (taskFilter == CategoryType.NONE)
			taskFilter = CategoryType.ETC;
		else if (taskFilter == CategoryType.STUDY)
			taskFilter = CategoryType.BOTH;
		else if (taskFilter == CategoryType.ETC)
			taskFilter = CategoryType.NONE;
		else if (taskFilter == CategoryType.BOTH)
			taskFilter = CategoryType.STUDY;
		refreshTaskPie();
	}

	private void refreshTaskPie() {
		updateTaskIcons();
		taskPieChart.setData(statsData, taskFilter, SortOrder.TASK_FIRST);
		refreshTaskLegend();
	}

	/**
	 * Unlike the group legend, tasks are listed flat, one row per session total, with the group
	 * name beside each.
	 */
	private void refreshTaskLegend() {
		taskLegend.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		NumberFormat floatFmt = NumberFormat.getPercentInstance();
		floatFmt.setMinimumFractionDigits(1);
		floatFmt.setMaximumFractionDigits(1);
		NumberFormat intFmt = NumberFormat.getInstance();
		long taskDuration = categoryDuration(taskFilter);
		CategorySums sums = statsData.getSums();
		
		//make one sorted list of all visible tasks
		ArrayList<SessionTotal> visibleTasks = new ArrayList<SessionTotal>();
		for (TaskTotal tt : sums.getSortedEntries()) {
			if (isCategoryExcluded(taskFilter, tt.getCategory()))
				continue;
			for (SessionTotal st : tt.getSessions()) {
				visibleTasks.add(st);
			}
		}
		// Sorting uses SessionTotal's own ordering, so tasks from different groups can interleave.
		Collections.sort(visibleTasks);

		//display the result
		boolean colorFlip = true;
		// Rows alternate grey and white, starting with grey.
		for (SessionTotal st : visibleTasks) {
			View rowMain = inflater.inflate(R.layout.stats_list_task_group_row,
					taskLegend, false);
			rowMain.findViewById(R.id.background).setBackgroundColor(
					colorFlip ? 0xFFFAFAFA : 0xFFFFFFFF);
			colorFlip = !colorFlip;
			BulletView bullet = ((BulletView) rowMain.findViewById(R.id.bullet));
			bullet.setColor(st.getTask().getColor());
			TextView nameView = ((TextView) rowMain.findViewById(R.id.task_name));
			nameView.setText(st.getTask().getName());
			nameView = ((TextView) rowMain.findViewById(R.id.group_name));
			nameView.setTextColor(st.getGroup().getColor());
			// The group name is shown in parentheses in the group's colour.
			nameView.setText("(" + st.getGroup().getName() + ")");
			long totalDuration = st.getTotalDuration();
			TextView durationView = (TextView) rowMain
					.findViewById(R.id.duration);
			durationView.setTextColor(st.getCategory() == CategoryType.STUDY ? 0xFF80A2C6
					: 0xFFC47171);
			durationView.setText(ElapsedTimeFormatter.formatHms(totalDuration));
			TextView percentView = ((TextView) rowMain
					.findViewById(R.id.percent));
			// Percentage of the task filter's total from categoryDuration.
			percentView.setText(floatFmt.format((float) totalDuration
					/ taskDuration));
			TextView countView = (TextView) rowMain.findViewById(R.id.count);
			countView.setText(intFmt.format(st.getCount()));
			taskLegend.addView(rowMain);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Every loader result is passed on to swapData.
		swapData(loader, data);
	}

	/**
	 * Loads newly arrived data into the stats and refreshes the charts and
	 * lists that show them.
	 */
	public void swapData(Loader<Cursor> loader, Cursor data) {
		// On the setup page statsData is null, so results are ignored.
		if (statsData != null) {
			// The cursor is loaded first because every refresh below reads the recomputed sums;
			// the current filters are kept.
			statsData.loadCursor(data);
			lineBarChart.setChartData(statsData);
			versusChart.setChartData(statsData);
			refreshDayInfo();
			groupPieChart.setData(statsData, groupFilter,
					SortOrder.GROUP_FIRST);
			refreshGroupLegend();
			taskPieChart.setData(statsData, taskFilter,
					SortOrder.TASK_FIRST);
			refreshTaskLegend();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Keeps the current filters. The day buckets are cleared and the legends emptied.
		statsData.resetDayTimes();
		lineBarChart.setChartData(statsData);
		refreshDayInfo();
		groupPieChart.setData(statsData, groupFilter, SortOrder.GROUP_FIRST);
		groupLegend.removeAllViews();
		taskPieChart.setData(statsData, taskFilter, SortOrder.TASK_FIRST);
		taskLegend.removeAllViews();
	}
	
	/**
	 * BOTH keeps every category; any other filter keeps only entries of exactly that type, so
	 * STUDY drops ETC entries and NONE drops both STUDY and ETC entries.
	 */
	private boolean isCategoryExcluded(CategoryType filter, CategoryType type) {
		//given a filter, return true if type is excluded
		return filter!=CategoryType.BOTH && type!=filter;
	}

	/**
	 * OnClick handlers
	 */
	@Override
	public void onClick(View v) {
		// The application object must implement Analytics, or this cast throws ClassCastException
		// on any click.
		Tracker t = ((Analytics)getActivity().getApplication()).getTracker();
		// Before acting, each handled button sends a "stats" event named after it, and toggle
		// events are labelled with the period; clicks from other ids do nothing further.
		if (v.getId() == R.id.create_stats) {
			t.send(new HitBuilders.EventBuilder()
				.setCategory("stats")
				.setAction("create_stats")
				.build());
			saveCustomRange();
		} else if (v.getId() == R.id.group_first_study_check) {
			t.send(new HitBuilders.EventBuilder()
				.setCategory("stats")
				.setAction("group_first_study_check_press")
				.setLabel(statsType.toString())
				.build());
			toggleGroupStudy();
		} else if (v.getId() == R.id.group_first_etc_check) {
			t.send(new HitBuilders.EventBuilder()
				.setCategory("stats")
				.setAction("group_first_etc_check_press")
				.setLabel(statsType.toString())
				.build());
			toggleGroupEtc();
		} else if (v.getId() == R.id.task_first_study_check) {
			t.send(new HitBuilders.EventBuilder()
			.setCategory("stats")
			.setAction("task_first_study_check_press")
			.setLabel(statsType.toString())
			.build());
			toggleTaskStudy();
		} else if (v.getId() == R.id.task_first_etc_check) {
			t.send(new HitBuilders.EventBuilder()
			.setCategory("stats")
			.setAction("task_first_etc_check_press")
			.setLabel(statsType.toString())
			.build());
			toggleTaskEtc();
		}
	}

	/**
	 * The to picker shows rangeEnd minus the day-start offset, matching the stats page title;
	 * rangeStart is shown unchanged.
	 */
	private void setupCustomPickers(View v) {
		fromPicker = (DatePickerView) v.findViewById(R.id.from);
		toPicker = (DatePickerView) v.findViewById(R.id.to);
		fromPicker.setOnDayTouchListener(this);
		toPicker.setOnDayTouchListener(this);
		fromPicker.setMillis(rangeStart);
		toPicker.setMillis(rangeEnd
				- AppPrefs.getInstance(getActivity()).getDayStart()
						.getOffsetMillis());
		((Button) v.findViewById(R.id.create_stats)).setOnClickListener(this);
	}

	/**
	 * Package-private setter; the listener is kept until it is replaced.
	 */
	void setStatsChangeListener(StatsChangeListener listener) {
		changeListener = listener;
	}
	
	/**
	 * Stores the picker values in preferences as they are read, then notifies the listener if one
	 * is set.
	 */
	private void saveCustomRange() {
		long from = fromPicker.getMillis();
		long to = toPicker.getMillis();
		AppPrefs prefs = AppPrefs.getInstance(getActivity());
		prefs.setCustomStartTime(from);
		prefs.setCustomFinishTime(to);
		if (changeListener != null) {
			changeListener.onStatsChanged();
		}
	}

	/**
	 * Keeps from strictly before to. Picking a from day at or after to moves to one day past it,
	 * and picking a to day at or before from moves from one day before it. Any other view throws.
	 */
	@Override
	public void onItemClick(View v, int year, int month, int day, long millis) {
		if (v.getId() == R.id.from) {
			if (millis >= toPicker.getMillis()) {
				toPicker.setMillis(millis + AlarmManager.INTERVAL_DAY);
			}
		} else if (v.getId() == R.id.to) {
			if (millis <= fromPicker.getMillis()) {
				fromPicker.setMillis(millis - AlarmManager.INTERVAL_DAY);
			}
		} else {
			throw new IllegalArgumentException(
					"NO onDaySelected HANDLERS FOR THE VIEW " + v);
		}
	}
}
