/*
 * Fills the two TextViews of a custom action bar from one day's Calendar. showPosition asks
 * MainActivity for the day at a pager position, and updateTitles writes both lines from it. The
 * main line holds the day of month and the weekday, coloured one way when HolidayCalendar reports
 * a holiday and opaque white otherwise. The sub line holds the year and the full month name.
 */
package com.briberix.apps.s3.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.briberix.apps.s3.common.holiday.HolidayCalendar;
import com.briberix.apps.sc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ActionBarTitle
{
	final MainActivity activity;
	private TextView mainTitle;
	private TextView subTitle;
	
	public ActionBarTitle(MainActivity activity, ViewGroup customActionBarView)
	{
		this.activity = activity;
			mainTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title_main);
			subTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title_sub);
	}
	

	/**
	 * Both lines go through getString format resources, so the argument order must match the
	 * placeholders in title_main and title_sub. Each call builds new SimpleDateFormat objects in
	 * the default locale.
	 */
	private void updateTitles(Calendar calendar)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		SimpleDateFormat weekFormat = new SimpleDateFormat("E");
		String formattedDate = dateFormat.format(calendar.getTime());
		String formattedWeek = weekFormat.format(calendar.getTime());
		String fullTitle = activity.getString(R.string.title_main, formattedDate, formattedWeek);
		if (HolidayCalendar.getInstance(activity).isHoliday(calendar)) {
			mainTitle.setTextColor(0xFFD32F2F);
		} else {
			mainTitle.setTextColor(0xFFFFFFFF);
		}
		mainTitle.setText(fullTitle);
		dateFormat = new SimpleDateFormat("yyyy");
		weekFormat = new SimpleDateFormat("MMMM");
		formattedDate = dateFormat.format(calendar.getTime());
		formattedWeek = weekFormat.format(calendar.getTime());
		fullTitle = activity.getString(R.string.title_sub, formattedDate, formattedWeek);
		subTitle.setText(fullTitle);
	}

	public void showPosition(int position)
	{
		Calendar calendar = activity.getDayCalendar(position);
		updateTitles(calendar);
	}
}
