package com.briberix.apps.s3.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.s3.common.TimeUtils;
import com.briberix.apps.s3.data.StatsCalculator;
import com.briberix.apps.sc.R;

import java.util.Calendar;
import java.util.Timer;

/**
 * The main screen: one page a day, from the day of the first record to today, opening on today.
 */
public class MainActivity extends LockBaseActivity implements ViewPager.OnPageChangeListener
{
	ViewPager pager;
	DayPagerAdapter pagerAdapter;
	int pageCount;
	long startTime;
	private ActionBarTitle actionBarTitle;
	private Timer timer;
	private final MainActionReceiver mainActionReceiver = new MainActionReceiver(this);

	public static void start(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	Calendar getDayCalendar(int position)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		calendar.add(Calendar.DAY_OF_MONTH, position);
		return calendar;
	}

	/**
	 * Page 0 is the day of the first record (today when there is none); the +6 h keeps a DST day
	 * from being lost, as in StatsCalculator.
	 */
	private void computePages()
	{
		DayStart dayStart = getAppPrefs().getDayStart();
		startTime = StatsCalculator.getInstance(this).getFirstDayStart(dayStart);
		long today = StatsCalculator.startOfDay(System.currentTimeMillis(), dayStart);
		pageCount = TimeUtils.millisToDays(today + 6 * DateUtils.HOUR_IN_MILLIS - startTime) + 1;
		if (pageCount < 1) {
			pageCount = 1;
		}
	}

	void restart()
	{
		computePages();
		pagerAdapter = new DayPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		moveToLast();
	}

	void reload()
	{
		pagerAdapter.refreshAll();
	}

	void moveToLast()
	{
		pager.setCurrentItem(pageCount - 1);
		actionBarTitle.showPosition(pager.getCurrentItem());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_main);
		actionBarTitle = new ActionBarTitle(this, (ViewGroup) actionBar.getCustomView());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(this);
		IntentFilter filter = new IntentFilter("local.action.RESTART");
		filter.addAction("local.action.RELOAD");
		filter.addAction("local.action.MOVE_TO_LAST");
		getBroadcastManager().registerReceiver(mainActionReceiver, filter);
		restart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getBroadcastManager().unregisterReceiver(mainActionReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		timer = new Timer();
		timer.schedule(new MainRefreshTask(this), 0, 1000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		timer.cancel();
		timer = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.action_stats:
			StatsActivity.start(this);
			return true;
		case R.id.action_dday:
			DdayActivity.start(this);
			return true;
		case R.id.action_manage_category:
			ManageCategoryActivity.start(this);
			return true;
		case R.id.action_settings:
			SettingsActivity.start(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected(int position)
	{
		actionBarTitle.showPosition(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
