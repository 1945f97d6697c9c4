/*
 * Pages DayListFragments by day offset from MainActivity.startTime, with MainActivity.pageCount
 * pages in all. instantiateItem records each live fragment in a SparseArray keyed by position, and
 * destroyItem removes it. That way refreshAll and refreshPage reach only fragments that currently
 * exist.
 */
package com.briberix.apps.s3.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.Calendar;

public class DayPagerAdapter extends FragmentStatePagerAdapter {
	final MainActivity activity;
	private SparseArray fragments = new SparseArray();

	public DayPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}
	
	public void refreshAll()
	{
		int size = fragments.size();
		for (int i = 0; i < size; ++i) {
			int key = fragments.keyAt(i);
			DayListFragment fragment =  (DayListFragment)fragments.get(key);
			fragment.refresh();
		}
	}
	
	/**
	 * A page that is not instantiated, or has already been destroyed, is skipped.
	 */
	public void refreshPage(int page)
	{
		DayListFragment fragment = (DayListFragment)fragments.get(page);
		if (fragment != null) {
			fragment.refreshTopItems();
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        fragments.remove(position);
	}

	@Override
	public int getCount() {
		return activity.pageCount;
	}

	@Override
	public Fragment getItem(int position)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(activity.startTime);
		// Position n is startTime plus n calendar days at the same wall-clock time; for example,
		// position 2 is two days after startTime.
		calendar.add(Calendar.DAY_OF_MONTH, position);
		return DayListFragment.newInstance(calendar.getTimeInMillis(), position);
	} 

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	     DayListFragment fragment = (DayListFragment)super.instantiateItem(container, position);
	     fragments.put(position, fragment);
	     return fragment;
	}
}
