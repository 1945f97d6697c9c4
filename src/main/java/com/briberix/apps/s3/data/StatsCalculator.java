/*
 * Computes period boundaries and period counts for statistics, with each day shifted so it starts
 * at a configured DayStart time. startOfDay, startOfWeek and startOfMonth build on each other and
 * use Calendar in the default time zone. The instance methods apply them to RecordManager's cached
 * earliest record, giving the first day, week or month start and the number of weeks or months
 * from it to now. With no records, the first-start methods fall back to the current period and the
 * counts return 0.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.s3.common.SecureRand;

import java.util.Calendar;

public final class StatsCalculator {

    private static volatile StatsCalculator instance = null;

    private final Context context;

    private final RecordManager recordManager;

    private StatsCalculator(Context context) {
        this.context = context;
        // Creates or reuses the RecordManager singleton, whose cached earliest record feeds every
        // instance method.
        this.recordManager = RecordManager.getInstance(context);
    }

    /**
     * Double-checked locking on a volatile field; the first caller's context is kept.
     */
    public static StatsCalculator getInstance(Context context) {
        if (null == instance) {
            synchronized (StatsCalculator.class) {
                if (null == instance) {
                    instance = new StatsCalculator(context);
                }
            }
        }
        return instance;
    }

    /**
     * The offset is subtracted before truncating to local midnight and set as the time of day
     * afterwards.
     * Example: with a day start of 04:00, a time of 02:30 on the 5th shifts to 22:30 on the 4th,
     * truncates to 00:00 on the 4th and returns 04:00 on the 4th. Times before the offset
     * therefore belong to the previous day.
     */
    public static long startOfDay(long timestamp, DayStart dayStart) {
        Calendar calendar;

        calendar = Calendar.getInstance();
        timestamp = timestamp - ((long) dayStart.getHour()) * DateUtils.HOUR_IN_MILLIS - ((long) dayStart.getMinute()) * DateUtils.MINUTE_IN_MILLIS;
        calendar.setTimeInMillis(timestamp);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.set(Calendar.HOUR_OF_DAY, dayStart.getHour());
        calendar.set(Calendar.MINUTE, dayStart.getMinute());

        return calendar.getTimeInMillis();
    }

    /**
     * weekStart is compared with Calendar.DAY_OF_WEEK, so it uses the same 1–7 numbering. Example:
     * with weekStart 2 (Monday), a Sunday (1) gives 7 - (2 - 1) = 6 days back, and a Wednesday (4)
     * gives 2 days back.
     */
    public static long startOfWeek(DayStart dayStart, long timestamp, int weekStart) {
        int curDay, dayCount;
        Calendar calendar;

        // Truncating first sets the time of day to the day start. Stepping by DAY_OF_MONTH then
        // keeps that local time across daylight saving changes.
        timestamp = startOfDay(timestamp, dayStart);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);


        curDay = calendar.get(Calendar.DAY_OF_WEEK);

        if (curDay < weekStart) {
            dayCount = 7 - (weekStart - curDay);
            calendar.add(Calendar.DAY_OF_MONTH, -dayCount);
        } else {
            dayCount = curDay - weekStart;
            calendar.add(Calendar.DAY_OF_MONTH, -dayCount);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Returns a Calendar rather than a long so getMonthCount can step it month by month. The day
     * start time of day is kept on day 1.
     */
    public static Calendar startOfMonth(DayStart dayStart, long timestamp) {
        Calendar calendar;
        int day;

        timestamp = startOfDay(timestamp, dayStart);

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DAY_OF_MONTH, 1 - day);

        return calendar;
    }

    public int getWeekCount(DayStart dayStart, int weekStart) {
        Session earliest;
        int ret;

        ret = 0;

        earliest = recordManager.getEarliest();

        if (null != earliest) {
            long beginTime, endTime;
            beginTime = startOfDay(earliest.getBegin(), dayStart);
            // Six hours after today's day start still falls on the same shifted day, so
            // startOfWeek below maps it to the start of the current week.
            endTime = startOfDay(System.currentTimeMillis(), dayStart) + DateUtils.HOUR_IN_MILLIS * 6;
            beginTime = startOfWeek(dayStart, beginTime, weekStart);
            endTime = startOfWeek(dayStart, endTime, weekStart);

            // Both ends are week starts, so the day difference is a multiple of seven, give or take
            // the hour of a daylight saving change, which rounding drops. Example: 14 days gives
            // 14 / 7 + 1 = 3. The count is inclusive, so a record in the current week gives 1.
            ret = (int) Math.round((endTime - beginTime) / (double) DateUtils.DAY_IN_MILLIS);

            ret = ret / 7 + 1;
        }
        return ret;
    }

    public long getFirstDayStart(DayStart dayStart) {
        Session item = recordManager.getEarliest();
        long min;

        if (null == item) {
            // With no records, today's day start is returned.
            min = startOfDay(System.currentTimeMillis(), dayStart);
        } else {
            min = startOfDay(item.getBegin(), dayStart);
        }
        return min;
    }

    public int getRandomValue(DayStart dayStart) {
        Session record;
        long min, max;
        int ret;

        record = recordManager.getEarliest();
        // Returns 0 with no records. Otherwise it passes SecureRand the range from the earliest
        // day start to six hours after today's day start.
        if (null == record) {
            ret = 0;
        } else {
            min = startOfDay(record.getBegin(),dayStart);
            max = startOfDay(System.currentTimeMillis(), dayStart) + DateUtils.HOUR_IN_MILLIS * 6;
            ret = SecureRand.nextInt(context, min, max);
        }
        return ret;
    }

    public long getFirstWeekStart(DayStart dayStart, int weekStart) {
        Session item = recordManager.getEarliest();
        long min;

        if (null == item) {
            // With no records, the current week's start is returned.
            min = startOfWeek(dayStart, System.currentTimeMillis(), weekStart);
        } else {
            min = startOfWeek(dayStart, item.getBegin(), weekStart);
        }
        return min;
    }

    public int getMonthCount(DayStart dayStart) {
        int ret;
        Session item;
        long min, max;
        Calendar minCalendar, maxCalendar;

        ret = 0;
        item = recordManager.getEarliest();

        if (item != null) {
            min = startOfDay(item.getBegin(), dayStart);
            max = startOfDay(System.currentTimeMillis(), dayStart);


            minCalendar = startOfMonth(dayStart, min);
            maxCalendar = startOfMonth(dayStart, max);
            // Counts each month start before the current one, then adds the current month.
            // Example: earliest record in January, now March gives 2 loop steps plus 1 = 3; the
            // same month gives 1.
            while (minCalendar.before(maxCalendar)) {
                ret++;
                minCalendar.add(Calendar.MONTH, 1);
            }
            ret++;
        }

        return ret;
    }

    public long getFirstMonthStart(DayStart dayStart) {
        Session item = recordManager.getEarliest();
        long min;

        if (null == item) {
            // With no records, the current month's start is returned.
            min = startOfMonth(dayStart, System.currentTimeMillis()).getTimeInMillis();
        } else {
            min = startOfMonth(dayStart, item.getBegin()).getTimeInMillis();
        }
        return min;
    }
}
