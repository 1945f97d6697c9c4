/*
 * Builds per-day and per-group study statistics for the range startTime to endTime from a cursor
 * of sessions. The constructor splits the range into calendar days. loadCursor then resolves each
 * session's task, group and category, adds its duration to the CategorySums totals and splits it
 * across the daily study or other arrays. A day entry of -1 means no data and 0 or more means the
 * day lies inside the data range; resetDayTimes restores -1.
 */
package com.briberix.apps.s3.activity;

import android.database.Cursor;
import android.text.format.DateUtils;

import com.briberix.apps.s3.common.Period;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;

import java.util.Calendar;

public class DailyStats {

    private Period periodType;
    private long startTime;
    private long endTime;
    private int dayCount;
    private long [] dayStarts;
    private long [] studyTimes;
    private long [] etcTimes;
    private CategorySums sums;
    private TaskStore taskStore;
    private GroupCache groupCache;
    private CategoryCache categoryCache;
    private int dataDayCount;
    private long total;

    public DailyStats(
            Period periodType,
            long startTime,
            long endTime,
            TaskStore taskStore,
            GroupCache groupCache,
            CategoryCache categoryCache
    ) {
        this.periodType = periodType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.taskStore = taskStore;
        this.groupCache = groupCache;
        this.categoryCache = categoryCache;
        // The extra six hours lets a range slightly short of whole days still count fully, such as
        // a week that lost an hour to a daylight-saving change: 7 days minus 1 hour minus 1 ms
        // plus 6 hours divides to 7.
        this.dayCount = (int)((endTime - startTime + 6 * DateUtils.HOUR_IN_MILLIS)
                / DateUtils.DAY_IN_MILLIS);
        // A negative count, when endTime is before startTime, throws on allocation; the object
        // then has no days, and studyTimes, etcTimes and sums stay null.
        try {
            dayStarts = new long[dayCount];
        } catch (Exception e) {
            dayStarts = null;
            dayCount = 0;
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        for (int i = 0; i < dayCount; i++) {
            dayStarts[i] = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.studyTimes = new long[dayCount];
        this.etcTimes = new long[dayCount];
        for (int i = 0; i < dayCount; i++) {
            studyTimes[i] = -1;
            etcTimes[i] = -1;
        }
        this.sums = new CategorySums(this);
        this.total = 0;
    }

    /**
     * Linear scan for the day whose start is at or before the time and whose next start is after
     * it; when no earlier day matches, the result is the last index, dayCount - 1.
     */
    private int dayIndexOf(long timeStamp) {
        int i;
        for (i = 0; i < dayCount - 1 && (timeStamp < dayStarts[i] || timeStamp >= dayStarts[i+1]); i++);
        return i;
    }

    private void addDuration(long duration, Category category, Group group, Task task) {
        total += duration;
        sums.addTime(duration, category, group, task);
    }

    // executed only in DAY period
    private void addSessionSpan(long start, long end, Category category, Group group, Task task) {
        // Counts only the part of a session that falls in day index 1, the middle of the range, so
        // dayStarts must hold at least three days. For a session from 23:00 on day 0 to 01:00 on
        // day 1, the start moves to dayStarts[1] and one hour is added. A session wholly in day 0
        // or day 2 adds nothing.
        int startIndex = dayIndexOf(start);
        if (startIndex > 1) {
            return;
        }
        int endIndex = dayIndexOf(end);
        if (endIndex < 1) {
            return;
        }
        if (startIndex < 1) {
            start = dayStarts[1];
        }
        if (endIndex > 1) {
            end = dayStarts[2] - 1;
        }
        addDuration(end - start, category, group, task);
    }

    /**
     * Splits one session across the days it touches, clamping each piece to that day, and adds the
     * pieces to the study array or, for any other type, the etc array. A day ends 1 ms before the
     * next start, so 22:00 to 02:00 adds 2 h minus 1 ms to the first day and 2 h to the second.
     * The last day ends at endTime.
     */
    private void addToDay(CategoryType categoryType, long start, long end) {
        long [] times = categoryType == CategoryType.STUDY ? studyTimes : etcTimes;
        int startIndex = dayIndexOf(start);
        int endIndex = dayIndexOf(end);
        for (int i = startIndex; i <= endIndex; ++i) {
            long spanStart = dayStarts[i];
            long spanEnd;
            if (i < dayCount - 1) {
                spanEnd = dayStarts[i+1] - 1;
            } else {
                spanEnd = endTime;
            }
            if (start > spanStart) {
                spanStart = start;
            }
            if (end < spanEnd) {
                spanEnd = end;
            }
            times[i] += (spanEnd - spanStart);
        }
    }

    /**
     * Only the daily arrays go back to -1; the CategorySums totals are left as they are.
     */
    public void resetDayTimes() {
        for (int i = 0; i < dayCount; i++) {
            studyTimes[i] = -1;
            etcTimes[i] = -1;
        }
    }

    /**
     * A null or empty cursor, or one lacking any of the three columns, leaves all stats unchanged.
     */
    public void loadCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        int taskIdIndex = cursor.getColumnIndex("i_tid");
        int startTimeIndex = cursor.getColumnIndex("i_begin");
        int endTimeIndex = cursor.getColumnIndex("i_end");
        if (taskIdIndex == -1 || startTimeIndex == -1 || endTimeIndex == -1) {
            return;
        }
        // endTime for the last item
        cursor.moveToLast();
        long lastEndTime = cursor.getLong(endTimeIndex);
        // An end of 0 marks a session still running, which is treated as ending now, here and for
        // each row below.
        if (lastEndTime == 0) {
            lastEndTime = System.currentTimeMillis();
        }
        // startTime for the first item => 'calendar' start date
        cursor.moveToFirst();
        long firstStartTime = cursor.getLong(startTimeIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstStartTime);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dataDayCount = 0;
        // Days from one day before the first start up to the last end become 0 and are counted in
        // dataDayCount. Days outside that range stay at -1.
        for (int i = 0; i < dayCount; i++) {
            long dayStart = dayStarts[i];
            if (dayStart < calendar.getTimeInMillis() || dayStart > lastEndTime) {
                continue;
            }
            studyTimes[i] = 0;
            etcTimes[i] = 0;
            dataDayCount++;
        }
        // stats computation
        do {
            long taskId = cursor.getLong(taskIdIndex);
            long start = cursor.getLong(startTimeIndex);
            long end = cursor.getLong(endTimeIndex);
            // Each session is clipped to the stats range before its duration is taken.
            if (start < startTime) {
                start = startTime;
            }
            if (end == 0) {
                end = System.currentTimeMillis();
            }
            if (end > endTime) {
                end = endTime;
            }
            Task task;
            Group group;
            Category category;
            long duration;
            // An unresolvable task, group or category throws and the row is skipped with a logged
            // trace. A continue inside this do-while still reaches moveToNext, so skipped rows do
            // not stall the loop.
            try {
                task = taskStore.getTask(taskId);
                group = groupCache.getGroup(task.getGroupId());
                category = categoryCache.getCategory(group.getCategoryId());
                duration = end - start;
                if (duration <= 0) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // In the DAY period only the middle day counts toward the totals, while the daily
            // arrays always get the whole clipped session.
            if (periodType == Period.DAY) {
                addSessionSpan(start, end, category, group, task);
            } else {
                addDuration(duration, category, group, task);
            }
            addToDay(category.getType(), start, end);
        } while (cursor.moveToNext());
    }

    public int getDayCount() {
        return dayCount;
    }

    public int getDataDayCount() {
        return dataDayCount;
    }

    public Period getPeriodType() {
        return periodType;
    }

    public long[] getDayStarts() {
        return dayStarts;
    }

    public long[] getStudyTimes() {
        return studyTimes;
    }

    public long[] getEtcTimes() {
        return etcTimes;
    }

    public CategorySums getSums() {
        return sums;
    }

}
