/*
 * Draws a task as a rounded tile in the task's color, with a faint border and the task's initial
 * centered in white over a gray outline. setTask stores the task and redraws, and nothing is drawn
 * while it is null. onMeasure asks for a 60dp square plus padding unless the parent fixes the
 * size.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briberix.apps.s3.data.Task;

public final class TaskIconView extends View {

    /**
     * The initial gray of fillPaint is replaced by the task color on every draw.
     */
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint textStrokePaint;

    private RectF bounds;

    private float density;
    private float iconSize;
    private float cornerRadius;

    private Task task;

    public TaskIconView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    public TaskIconView(Context context) {
        super(context);
        initPaints();
    }

    public void setTask(Task task) {
        this.task = task;
        invalidate();
    }

    private void initPaints() {
        density = getResources().getDisplayMetrics().density;
        iconSize = 60f * density;
        cornerRadius = 5f * density;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0x06000000);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFE6E6E6);

        // The text size is half of iconSize and does not follow the measured size of the view.
        final float textSize = iconSize / 2.0f;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        // This 2px stroke is not scaled by density, unlike the border.
        textStrokePaint.setStrokeWidth(2.0f);
        textStrokePaint.setColor(0x77444444);
        textStrokePaint.setTextSize(textSize);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);

        bounds = new RectF();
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

        if (task != null) {
            final float w = getWidth();
            final float h = getHeight();

            final float ol = getPaddingLeft();
            final float or = getPaddingRight();
            final float ot = getPaddingTop();
            final float ob = getPaddingBottom();

            // Fill block
            int taskColor = task.getColor();
            // The task color is used directly as the fill color.
            fillPaint.setColor(taskColor);
            bounds.set(ol,ot,w-or, h-ob);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

            // Border
            final float inset = density / 2.0f;
            // Inset by half the stroke width so the density-wide border lies wholly inside the
            // fill rectangle.
            bounds.set(ol + inset, ot + inset, w - inset - or, h - inset - ob);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);

            // Text
            final float hs = (h-ot-ob) / 2.0f;
            // Centers the text's ascent-to-descent box on the content's vertical middle. With
            // ascent -28 and descent 7, the baseline is hs + 28 - 17.5 = hs + 10.5; ot then moves
            // it below the top padding.
            final float fy = hs - textStrokePaint.ascent() - (textStrokePaint.descent() - textStrokePaint.ascent()) / 2;
            // The outline is drawn first and the fill on top, so the fill hides the inner half of
            // the stroke and only its outer edge shows.
            canvas.drawText(task.getInitial(),(w-ol-or) / 2.0f + ol,fy + ot, textStrokePaint);

            final float gy = hs - textPaint.ascent() - (textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(task.getInitial(),(w-ol-or) / 2.0f + ol,gy + ot, textPaint);
        }
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the preferred size, and UNSPECIFIED uses it as
     * is. At density 2 with 8px of padding on each side, that is 136px, or 100 under AT_MOST 100.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specWidth = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specWidth;
        } else {
            result = getPaddingLeft() + (int) iconSize + getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specWidth);
            }
        }
        return result;
    }

    /**
     * Applies the same rule as measureWidth, using top and bottom padding.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specHeight = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = specHeight;
        } else {
            result = getPaddingTop() + (int) iconSize + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specHeight);
            }
        }
        return result;
    }
}
