/*
 * Supplies one StatsFragment per page of a stats pager, turning each page position into a time
 * range for the period. Day, week and month pages step forward from startTime by calendar units,
 * while every custom page uses the range saved in prefs. For the custom period the adapter listens
 * to its fragments. On a change it rebuilds all pages and sends the custom pager back to the first
 * page.
 */
package com.briberix.apps.s3.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.Period;

import java.util.Calendar;

public class StatsPagerAdapter extends FragmentStatePagerAdapter implements StatsChangeListener {

    private Period periodType;
    private long startTime;
    private int count;
    private AppPrefs prefs;

    StatsPagerAdapter(
            FragmentManager fm,
            AppPrefs prefs,
            Period periodType,
            long startTime,
            int count
    ) {
        super(fm);
        this.prefs = prefs;
        this.periodType = periodType;
        this.startTime = startTime;
        this.count = count;
    }

    private long offsetDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Weeks are added as seven calendar days, so a week keeps its local start time across
     * daylight-saving changes.
     */
    private long offsetWeeks(int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.DAY_OF_MONTH, weeks * 7);
        return calendar.getTimeInMillis();
    }

    private long offsetMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /**
     * A DAY page starts one day before its own day, and rangeEnd ends 1 ms before the day after
     * next, so each page covers three days. At position 0 the range runs from startTime minus one
     * day to startTime plus two days minus 1 ms, with the page's own day in the middle.
     */
    private long rangeStart(int position) {
        long rangeStart = 0;
        switch (periodType) {
            case DAY:
                rangeStart = offsetDays(position - 1);
                break;
            case WEEK:
                rangeStart = offsetWeeks(position);
                break;
            case MONTH:
                rangeStart = offsetMonths(position);
                break;
            case CUSTOM:
                rangeStart = prefs.getCustomStartTime();
                break;
            default:
                throw new IllegalArgumentException("no proper stats type!");
        }
        return rangeStart;
    }

    /**
     * Each end is 1 ms before the next range's start, so week and month pages do not overlap.
     */
    private long rangeEnd(int position) {
        long rangeEnd = 0;
        switch (periodType) {
            case DAY:
                rangeEnd = offsetDays(position + 2) - 1;
                break;
            case WEEK:
                rangeEnd = offsetWeeks(position + 1) - 1;
                break;
            case MONTH:
                rangeEnd = offsetMonths(position + 1) - 1;
                break;
            case CUSTOM:
                rangeEnd = prefs.getCustomFinishTime();
                break;
            default:
                throw new IllegalArgumentException("no proper stats type!");
        }
        return rangeEnd;
    }

    /**
     * Called by custom-period fragments only, since getItem registers the listener just for them.
     */
    @Override
    public void onStatsChanged() {
        notifyDataSetChanged();
        StatsActivity.resetCustomPager();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        long startTime = rangeStart(position);
        long endTime = rangeEnd(position);
        StatsFragment fragment = StatsFragment.newInstance(
                periodType.getValue(),
                position,
                count,
                startTime,
                endTime
        );
        if (periodType == Period.CUSTOM) {
            fragment.setStatsChangeListener(this);
        }
        return fragment;
    }

    /**
     * POSITION_NONE for the custom period makes notifyDataSetChanged drop and recreate every page,
     * so each reads the new range from prefs; other periods keep their fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return periodType == Period.CUSTOM ? POSITION_NONE : super.getItemPosition(object);
    }

}
