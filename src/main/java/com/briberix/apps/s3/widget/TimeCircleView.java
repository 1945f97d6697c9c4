/*
 * Draws a small clock face with a colored wedge over a time interval on a 12-hour dial, twelve
 * tick marks, and a label giving the interval's whole hours followed by "+". setInterval turns the
 * start and end millis into a start angle, a sweep and a label, then redraws; onDraw only paints
 * those values. The dial is fixed at 48dp and centered in whatever size the view is given.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;
import java.util.Calendar;

public final class TimeCircleView extends View {

    private Paint facePaint;
    private Paint arcPaint;
    private Paint tickPaint;
    private Paint hourTickPaint;
    private Paint labelStrokePaint;
    private Paint labelFillPaint;

    /**
     * Half the pixel height of the glyph "0"; adding it to cy puts the label's digits at the
     * vertical center.
     */
    private int textOffset;

    private RectF arcBounds;

    /**
     * Fixed at 48dp; onDraw never scales the dial to the size of the view.
     */
    private float diameter;
    private float startAngle;
    private float sweepAngle;
    private String label;

    private NumberFormat numberFormat;

    public TimeCircleView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    public TimeCircleView(Context context) {
        super(context);
        initPaints();
    }

    public void setInterval(int color, long start, long end) {
        arcPaint.setColor(color);
        // angleOf reads the time through Calendar in the default time zone, so the wedge follows
        // local wall-clock time.
        startAngle = angleOf(start);
        sweepAngle = sweepOf(start, end);
        label = formatHours(start,end);
        invalidate();
    }

    private void initPaints() {
        final float density = getResources().getDisplayMetrics().density;

        diameter = 48f * density;

        // The label text is a third of the diameter, which is 16dp.
        final float textSize = diameter / 3f;

        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(0xFFFFFFFF);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(0xFFE6E6E6);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xFFCCCCCC);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1.0f);

        hourTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTickPaint.setColor(0xFF888888);
        hourTickPaint.setStyle(Paint.Style.STROKE);
        hourTickPaint.setStrokeWidth(density);

        labelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setStrokeWidth(density);
        labelStrokePaint.setColor(0xFFFFFFFF);
        labelStrokePaint.setTextAlign(Paint.Align.CENTER);
        labelStrokePaint.setTextSize(textSize);

        labelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelFillPaint.setColor(0xFF000000);
        labelFillPaint.setTextAlign(Paint.Align.CENTER);
        labelFillPaint.setTextSize(textSize);

        Rect bounds = new Rect();
        labelFillPaint.getTextBounds("0",0,1,bounds);
        // Measured once, from labelFillPaint; the stroke paint has the same text size.
        textOffset = (bounds.bottom-bounds.top)/2;

        startAngle = 0;
        sweepAngle = 0;
        arcBounds = new RectF();
        numberFormat = NumberFormat.getInstance();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int w = measureWidth(widthSpec);
        final int h = measureHeight(heightSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();

        final int cx = w / 2;
        final int cy = h / 2;

        final float radius = diameter / 2f;
        final float tickradius = (diameter / 2f) * 0.9f;

        // Draw the clock face circles
        canvas.drawCircle(cx, cy, radius, facePaint);

        // Draw the arc on the clock face, from start to end
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // useCenter true makes a pie wedge from the center. It is drawn after the face and before
        // the border, so the border rims it.
        canvas.drawArc(arcBounds,startAngle,sweepAngle,true,arcPaint);

        // Draw a border around the clock face
        canvas.drawCircle(cx, cy, radius - 0.5f, tickPaint);

        // Draw label on the clock face
        final float text_y = (float)textOffset + cy;
        // The white stroke under the black fill keeps the label readable over the colored wedge.
        canvas.drawText(label, cx, text_y, labelStrokePaint);
        canvas.drawText(label, cx, text_y, labelFillPaint);

        // Draw the hour ticks in the clock
        for(int i = 0; i < 12; i++) {
            final float tick_x1 = (float)(cx + radius * Math.sin(Math.PI / 6 * i));
            final float tick_y1 = (float)(cy - radius * Math.cos(Math.PI / 6 * i));

            final float tick_x2 = (float)(cx + tickradius * Math.sin(Math.PI / 6 * i));
            final float tick_y2 = (float)(cy - tickradius * Math.cos(Math.PI / 6 * i));

            // The ticks at 12, 3, 6 and 9 use the darker paint, whose width is scaled by density.
            if (i % 3 == 0) {
                canvas.drawLine(tick_x1,tick_y1,tick_x2,tick_y2,hourTickPaint);
            } else {
                canvas.drawLine(tick_x1,tick_y1,tick_x2,tick_y2,tickPaint);
            }
        }
    }

    /**
     * Counts whole hours only, truncated: 90 minutes gives "1+" and 59 minutes gives "0+".
     * numberFormat applies the default locale's digits and grouping.
     */
    private String formatHours(long start, long end) {
        final long duration = end - start;

        final long hours = duration / (1000 * 60 * 60);

        return numberFormat.format(hours) + "+";
    }

    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specWidth = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specWidth;
        } else {
            result = getPaddingLeft() + (int)diameter + getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specWidth);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specHeight = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specHeight;
        } else {
            result = getPaddingTop() + (int)diameter + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specHeight);
            }
        }
        return result;
    }

    private float sweepOf(long start, long end) {
        // Whole minutes over 720 minutes per turn: 90 minutes gives 360 * 90 / 720 = 45 degrees.
        return 360f * ((int)((end - start) / 60000L) / 720f);
    }

    /**
     * HOUR runs from 0 to 11, so a morning time and its afternoon counterpart map to the same
     * angle. Example: 15:30 gives 3 * 60 + 30 = 210 minutes, and 360 * 210 / 720 = 105, minus 90,
     * gives 15 degrees.
     */
    private float angleOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int minute = calendar.get(Calendar.MINUTE);
        int hourMinutes = calendar.get(Calendar.HOUR)*60;

        return -90f + 360f * ((hourMinutes + minute) / 720f);
    }
}
