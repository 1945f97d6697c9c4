/*
 * Shows one duration as a horizontal bar against a 0 to 12 hour scale, with "0h" and "12h" marks
 * above it and the duration written over the bar. setDurationAndColor stores the value and the bar
 * color and redraws; before it is called, the bar reads 0m in gray. All vertical positions are
 * fractions of the view height.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public final class TaskSumView extends View {

    /**
     * Twelve hours in milliseconds, 43,200,000; a duration at or above this fills the whole bar.
     */
    private static final long DAYLIGHT_MILLIS = (long)12 * 3600 * 1000;

    private Paint trackPaint;
    private Paint labelPaint;
    private Paint timeTextPaint;
    private Paint timeStrokePaint;

    private RectF bounds;

    /**
     * The preferred size is 60 by 23dp, used only when the parent does not fix the size.
     */
    private float preferredWidth;
    private float preferredHeight;
    private float cornerRadius;

    private long duration;
    private int barColor;

    public TaskSumView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    public TaskSumView(Context context) {
        super(context);
        initPaints();
    }

    public void setDurationAndColor(long duration, int color) {
        this.duration = duration;
        barColor = color;
        invalidate();
    }

    private void initPaints() {
        final float density = getResources().getDisplayMetrics().density;

        preferredWidth = 60f * density;
        preferredHeight = 23f * density;
        cornerRadius = 2f * density;

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF000000);
        labelPaint.setTextSize(7f * density);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final float textSize = 10f * density;
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(0xFFFFFFFF);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(textSize);

        timeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeStrokePaint.setStyle(Paint.Style.STROKE);
        timeStrokePaint.setTextAlign(Paint.Align.CENTER);
        timeStrokePaint.setTextSize(textSize);
        timeStrokePaint.setStrokeWidth(1.0f);
        timeStrokePaint.setColor(0x55000000);

        bounds = new RectF();
        duration = 0;
        barColor = 0xFFCCCCCC;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int w = measureWidth(widthSpec);
        final int h = measureHeight(heightSpec);

        setMeasuredDimension(w,h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();

        // Label text
        final float mark_y = h / 5 - labelPaint.ascent() - (labelPaint.descent() - labelPaint.ascent()) / 2;
        // One paint draws both marks, so its alignment is set before each.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("0h",0.0f, mark_y, labelPaint);

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("12h",w, mark_y, labelPaint);

        // Track background
        final float bar_top = 2 * h / 5;
        bounds.set(0.0f, bar_top, w, h);
        // trackPaint is shared: gray for the full track first, then barColor for the progress
        // drawn over it.
        trackPaint.setColor(0xFFCCCCCC);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint);

        // Colored progress
        trackPaint.setColor(barColor);
        // Example: 3 hours gives 3/12, so the bar covers a quarter of w; 13 hours clamps to w,
        // though the text still reads 13h.
        bounds.set(0.0f, bar_top, duration < DAYLIGHT_MILLIS ? w * (duration / (float) DAYLIGHT_MILLIS) : w, h);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint);

        // Time text
        final float pen_x = w / 2;
        // 7h/10 is the bar's vertical middle, halfway between 2h/5 and h; with h = 46 it is 32.
        final float pen_y = 7 * h / 10 - timeTextPaint.ascent() - (timeTextPaint.descent() - timeTextPaint.ascent()) / 2;

        final String text = formatDuration(duration);

        // The outline is drawn first and the fill on top, so the dark stroke shows only as an edge
        // around the white digits.
        canvas.drawText(text, pen_x, pen_y, timeStrokePaint);
        canvas.drawText(text, pen_x, pen_y, timeTextPaint);
    }

    /**
     * Hours and minutes are truncated and seconds dropped: 5,400,000 ms gives "1h 30m", 3,600,000
     * gives "1h", and 59,999 gives "0m".
     */
    private static String formatDuration(long duration) {
        final int hours = (int)(duration / (60 * 60 * 1000));
        final int minutes = (int)(duration / (60 * 1000)) % 60;

        String text;

        if (hours > 0) {
            if (minutes > 0) {
                text = Integer.toString(hours) + "h " + Integer.toString(minutes) + "m";
            } else {
                text = Integer.toString(hours) + "h";
            }
        } else {
            text = Integer.toString(minutes) + "m";
        }

        return text;
    }

    /**
     * EXACTLY keeps the parent's width, AT_MOST caps preferredWidth plus padding, and UNSPECIFIED
     * uses that sum as is.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specWidth = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specWidth;
        } else {
            result = getPaddingLeft() + (int) preferredWidth + getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specWidth);
            }
        }
        return result;
    }

    /**
     * Applies the same rule as measureWidth to the height.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specHeight = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specHeight;
        } else {
            result = getPaddingTop() + (int) preferredHeight + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specHeight);
            }
        }
        return result;
    }
}
