/*
 * Draws one day's session totals from a DailyStats report as a ring chart, or as a gray
 * placeholder of the same shape when there is nothing to show. setData stores the report, the
 * category filter and the sort order, then asks for a redraw; onDraw picks the empty, group-first
 * or sorted path. Both chart paths flatten the included task totals into one session list. They
 * then walk that list three times with the same running-offset math, painting full wedges at
 * shrinking radii so that each smaller pass covers the middle of the one before and leaves a band.
 * All angles are shares of getTotal for the chosen category.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briberix.apps.s3.activity.CategorySums;
import com.briberix.apps.s3.activity.DailyStats;
import com.briberix.apps.s3.activity.SessionTotal;
import com.briberix.apps.s3.activity.TaskTotal;
import com.briberix.apps.s3.data.CategoryType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Donut chart of one day's session totals in three rings: the group color outside, the
 * category color in the middle and the task color inside, with a white hole at the center.
 */
public final class PieChartView extends View {

    private Paint holePaint;
    private Paint backgroundPaint;
    private Paint slicePaint;

    /**
     * Margin and padding are only subtracted from the height when sizing the chart, which takes
     * 20dp off it in total.
     */
    private float margin;
    private float padding;

    /**
     * Stays null until setData runs, so until then onDraw shows the placeholder.
     */
    private CategorySums report;
    private CategoryType category;

    /**
     * Any value other than GROUP_FIRST, null included, takes the sorted path.
     */
    private SortOrder sortOrder;

    public PieChartView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    public PieChartView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Reads the sums from stats at once, so stats must be non-null; invalidate schedules onDraw
     * with the new values.
     */
    public void setData(DailyStats stats, CategoryType category, SortOrder sortOrder) {
        this.report = stats.getSums();
        this.category = category;
        this.sortOrder = sortOrder;
        invalidate();
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;

        // Converts 10dp to pixels; at density 2 each becomes 20px.
        margin = 10.0f *density;
        padding = 10.0f *density;

        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setColor(Color.WHITE);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFFEEEEEE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A report that is empty for the chosen category is drawn as the placeholder, not as a
        // chart with no slices.
        if (report != null && ! report.isEmptyFor(category)) {
            if (sortOrder == SortOrder.GROUP_FIRST) {
                drawGroupFirst(canvas, getWidth(), getHeight());
            } else {
                drawSorted(canvas, getWidth(), getHeight());
            }
        } else {
            drawEmptyState(canvas, getWidth(), getHeight());
        }
    }

    private void drawEmptyState(Canvas canvas, int width, int height) {
        final float cx = width / 2;
        final float cy = height / 2;

        // Example: width 300, height 340 and density 2 give min(300, 300) / 2 = 150px, the same
        // radius the chart paths use.
        final float r = Math.min(width, height - margin - padding) / 2.0f;
        // Four stacked circles mimic the chart: a gray disc, a thin white gap at 0.83r, a gray
        // band from 0.8r, and the white hole at 0.3r.
        canvas.drawCircle(cx, cy, r, backgroundPaint);
        canvas.drawCircle(cx, cy, r * 0.83f, holePaint);
        canvas.drawCircle(cx, cy, r * 0.8f, backgroundPaint);
        canvas.drawCircle(cx, cy, r * 0.3f, holePaint);
    }

    /**
     * With BOTH nothing is excluded; otherwise only an exact match stays, so NONE keeps only NONE
     * items.
     */
    private boolean isExcluded(CategoryType current) {
        return (category != CategoryType.BOTH && current != category);
    }

    private void drawGroupFirst(Canvas canvas, int width, int height) {
        final float cx = width / 2;
        final float cy = height / 2;

        // Collect the sessions of all included tasks
        ArrayList<SessionTotal> sessions = new ArrayList<SessionTotal>();
        // Task totals are filtered by their own category here, and each session is filtered again
        // by its own category in the loops below. A session whose category differs from its task
        // total's is therefore still left out.
        for(TaskTotal groupTotal: report.getSortedEntries()) {
            if (isExcluded(groupTotal.getCategory()))
                continue;

            for(SessionTotal sessionTotal: groupTotal.getSessions()) {
                sessions.add(sessionTotal);
            }
        }
        // The total comes from the report for the category, not from the collected sessions, so
        // the wedges close the circle only when the two agree.
        final long total = getTotal();

        // Outer group rings
        final float outer_r = Math.min(width, height - margin - padding) / 2.0f;

        final RectF groupBounds = new RectF(cx - outer_r, cy - outer_r, cx + outer_r, cy + outer_r);

        long groupOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            // The group's own ARGB colour.
            slicePaint.setColor(current.getGroup().getColor());

            final long duration = current.getTotalDuration();

            // Android measures angles clockwise from 3 o'clock, so -90 puts zero at 12 o'clock.
            // Example: total 4h, offset 1h and duration 2h give a start of 0.25 * 360 - 90 = 0
            // degrees and a sweep of 180.25. The extra quarter degree makes neighboring wedges
            // overlap slightly. useCenter true draws a full wedge, whose inner part the next pass
            // paints over.
            canvas.drawArc(groupBounds,
                (groupOffset / (float) total) * 360.f - 90.0f,
                (duration / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            groupOffset += duration;
        }

        // Middle category rings
        final float middle_r = outer_r * 0.83f;

        final RectF categoryBounds = new RectF(cx - middle_r, cy - middle_r, cx + middle_r, cy + middle_r);

        long categoryOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            // Study sessions get blue; every other category gets red.
            final int categoryColor = current.getCategory() == CategoryType.STUDY ? 0xFF80A2C6 : 0xFFC47171;
            slicePaint.setColor(categoryColor);

            final long duration = current.getTotalDuration();

            canvas.drawArc(categoryBounds,
                (categoryOffset / (float) total) * 360.f - 90.0f,
                (duration / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            categoryOffset += duration;
        }

        // Inner task rings
        final float inner_r = outer_r * 0.8f;

        // The middle pass reached 0.83r and this one reaches 0.8r, leaving a 0.03r category band;
        // the outer group band is 0.17r wide.
        final RectF taskBounds = new RectF(cx - inner_r, cy - inner_r, cx + inner_r, cy + inner_r);

        long taskOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            slicePaint.setColor(current.getTask().getColor());

            final long duration = current.getTotalDuration();

            // Drawn last among the rings, so only the center hole covers it.
            canvas.drawArc(taskBounds,
                (taskOffset / (float) total) * 360.f - 90.0f,
                (current.getTotalDuration() / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            taskOffset += duration;
        }

        // Center circle
        canvas.drawCircle(cx, cy, outer_r * 0.3f, holePaint);
    }

    /**
     * Runs the same three passes as drawGroupFirst, with only the session order changed, so ring
     * sizes or colors must be edited in both.
     */
    private void drawSorted(Canvas canvas, int width, int height) {
        final float cx = width / 2;
        final float cy = height / 2;

        // Collect the sessions of all included tasks, then sort them
        ArrayList<SessionTotal> sessions = new ArrayList<SessionTotal>();
        for(TaskTotal groupTotal: report.getSortedEntries()) {
            if (isExcluded(groupTotal.getCategory()))
                continue;

            for(SessionTotal sessionTotal: groupTotal.getSessions()) {
                sessions.add(sessionTotal);
            }
        }
        // Uses SessionTotal's natural ordering, so SessionTotal must be Comparable; drawGroupFirst
        // keeps the order of getSortedEntries instead.
        Collections.sort(sessions);

        final long total = getTotal();

        // Outer group rings
        final float outer_r = Math.min(width, height - margin - padding) / 2.0f;

        final RectF groupBounds = new RectF(cx - outer_r, cy - outer_r, cx + outer_r, cy + outer_r);

        long groupOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            slicePaint.setColor(current.getGroup().getColor());

            final long duration = current.getTotalDuration();

            canvas.drawArc(groupBounds,
                (groupOffset / (float) total) * 360.f - 90.0f,
                (duration / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            groupOffset += duration;
        }

        // Middle category rings
        final float middle_r = outer_r * 0.83f;

        final RectF categoryBounds = new RectF(cx - middle_r, cy - middle_r, cx + middle_r, cy + middle_r);

        long categoryOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            final int categoryColor = current.getCategory() == CategoryType.STUDY ? 0xFF80A2C6 : 0xFFC47171;
            slicePaint.setColor(categoryColor);

            final long duration = current.getTotalDuration();

            canvas.drawArc(categoryBounds,
                (categoryOffset / (float) total) * 360.f - 90.0f,
                (duration / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            categoryOffset += duration;
        }

        // Inner task rings
        final float inner_r = outer_r * 0.8f;

        final RectF taskBounds = new RectF(cx - inner_r, cy - inner_r, cx + inner_r, cy + inner_r);

        long taskOffset = 0;

        for (SessionTotal current : sessions) {
            if (isExcluded(current.getCategory()))
                continue;

            slicePaint.setColor(current.getTask().getColor());

            final long duration = current.getTotalDuration();

            canvas.drawArc(taskBounds,
                (taskOffset / (float) total) * 360.f - 90.0f,
                (current.getTotalDuration() / (float) total) * 360.f + 0.25f,
                true, slicePaint);
            taskOffset += duration;
        }

        // Center circle
        canvas.drawCircle(cx, cy, outer_r * 0.3f, holePaint);
    }

    /**
     * Picks the report total that matches the filter, and NONE gives 0. A null category throws
     * NullPointerException at the switch, and an enum value without a case throws
     * IllegalArgumentException.
     */
    private long getTotal() {
        long total;
        switch (category) {
            case STUDY: total = report.getStudyTotal(); break;
            case ETC:   total = report.getEtcTotal(); break;
            case BOTH:  total = report.getTotal(); break;
            case NONE:  total = 0; break;
            default:    throw new IllegalArgumentException("UNKNOWN CATEGORY TYPE: " + category);
        }
        return total;
    }
}
