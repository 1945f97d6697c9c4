/*
 * Abstract bar view that shows a value against a total. When the total is nonzero it draws a label
 * and the formatted total in the top half, and a filled bar with a percentage in the bottom half;
 * a zero total shows a centred empty label instead. Subclasses supply the filled fraction through
 * getProgress and the two strings. setValues stores value and total, recomputes the cached
 * fraction and invalidates so onDraw repaints with it. Measuring honours an EXACTLY size and
 * otherwise asks for a density-scaled minimum plus padding, capped by an AT_MOST limit.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

abstract class ProgressView extends View {
	private float minWidth;
	private float minHeight;

	private float cornerRadius;
	private Paint trackPaint;
	private Paint backgroundPaint;
	private Paint progressPaint;
	private Paint emptyLabelPaint;
	private Paint labelPaint;
	private Paint valuePaint;
	private Paint percentPaint;
	private RectF rect;

	private NumberFormat percentFormat;
	protected NumberFormat numberFormat;
	protected long total;
	protected long value;
	private float progress;

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * EXACTLY returns the given size, AT_MOST takes the smaller of padding plus minWidth and the
	 * limit, and UNSPECIFIED returns padding plus minWidth; at density 2 with no padding and an
	 * AT_MOST limit of 100, minWidth is 120 and the result is 100.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		int paddingWidth = getPaddingLeft() + (int) minWidth + getPaddingRight();
		if (specMode == MeasureSpec.AT_MOST) {
			return Math.min(paddingWidth, specSize);
		}

		return paddingWidth;
	}

	private void init() {
		// All sizes are in dp multiplied by the screen density, so at density 2 the minimum is 120
		// by 50 pixels.
		float scale = getResources().getDisplayMetrics().density;
		minWidth = 60 * scale;
		minHeight = 25 * scale;

		cornerRadius = 1 * scale;

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(0x55FFFFFF);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xFF99DAF2);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(0xFF33B5E5);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(10 * scale);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF33B5E5);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setTextSize(10 * scale);
		emptyLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		emptyLabelPaint.setColor(0xFF33B5E5);
		emptyLabelPaint.setTextAlign(Paint.Align.CENTER);
		emptyLabelPaint.setTextSize(12 * scale);
		percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(Color.WHITE);
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTextSize(10 * scale);

		value = 0;
		total = 0;
		// The fraction is computed here while value and total are both still zero.
		progress = getProgress();

		rect = new RectF();
		// Allows up to one fraction digit, so 0.5 prints as a whole percentage while 0.125 keeps
		// one decimal.
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);
		percentFormat.setMaximumFractionDigits(1);
		numberFormat = NumberFormat.getInstance();
	}

	/**
	 * Takes milliseconds and drops seconds; 5,400,000 gives "1h 30m", 3,600,000 gives "1h" without
	 * a minute part, and 59,000 gives "0m".
	 */
	private String formatDuration(long elapsed) {
		int hour = (int) (elapsed / 3600000);
		int min = (int) (elapsed / 60000) % 60;
		if (hour > 0) {
			if (min > 0) {
				return numberFormat.format(hour) + "h " + numberFormat.format(min) + "m";
			} else {
				return numberFormat.format(hour) + "h";
			}
		} else {
			return numberFormat.format(min) + "m";
		}
	}

	private void drawLabel(Canvas canvas, int height) {
		// Because ascent is negative, this baseline puts the middle of the text box on height / 4,
		// the centre of the top half; the integer division truncates odd heights.
		float baseline = height / 4 - labelPaint.ascent() - (labelPaint.descent() - labelPaint.ascent()) / 2;
		canvas.drawText(this.getLabel(), 0, baseline, labelPaint);
	}

	private void drawEmpty(Canvas canvas, int width, int height) {
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, trackPaint);

		// Same centring as the label, but around the middle of the whole view, with the text
		// horizontally centred.
		float baseline = height / 2 - emptyLabelPaint.ascent() - (emptyLabelPaint.descent() - emptyLabelPaint.ascent()) / 2;
		canvas.drawText(this.getEmptyLabel(), width / 2, baseline, emptyLabelPaint);
	}

	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		int paddingHeight = getPaddingTop() + (int) minHeight + getPaddingBottom();
		if (specMode == MeasureSpec.AT_MOST) {
			return Math.min(paddingHeight, specSize);
		}

		return paddingHeight;
	}

	private void drawTotal(Canvas canvas, int width, int height) {
		float baseline = height / 4 - labelPaint.ascent() - (labelPaint.descent() - labelPaint.ascent()) / 2;
		canvas.drawText(formatDuration(total), width, baseline, valuePaint);
	}

	private void drawPercent(Canvas canvas, int width, int height) {
		float center = width / 2;
		// Centres the percentage text on three quarters of the height, the middle of the bottom
		// half where the bar is drawn.
		float baseline = height * 3 / 4 - percentPaint.ascent() - (percentPaint.descent() - percentPaint.ascent()) / 2;
		canvas.drawText(percentFormat.format(progress), center, baseline, percentPaint);
	}

	/**
	 * The filled fraction, used both to scale the bar width and as the number printed by
	 * drawPercent.
	 */
	protected abstract float getProgress();

	/**
	 * Paints the full-width background across the bottom half, then the filled part over it; a
	 * fraction of 0.4 on a 200 px view fills 80 px.
	 */
	private void drawProgress(Canvas canvas, int width, int height) {
		int half = height / 2;
		rect.set(0, half, width, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
		rect.set(0, half, width * progress, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, progressPaint);
	}

	protected abstract String getLabel();

	protected abstract String getEmptyLabel();

	/**
	 * The fraction is recomputed before invalidate so the next onDraw uses the new numbers.
	 */
	public void setValues(long value, long total) {
		this.value = value;
		this.total = total;
		progress = getProgress();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// A zero total selects the empty state; otherwise the bar is drawn before the percentage
		// so the text lands on top of it.
		if (total == 0) {
			drawEmpty(canvas, width, height);
		} else {
			drawLabel(canvas, height);
			drawTotal(canvas, width, height);
			drawProgress(canvas, width, height);
			drawPercent(canvas, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
}
