/*
 * Shows two elapsed times side by side, each centred in one half of an outline made of two shapes
 * with tabs along the bottom. setValues wraps each millisecond value in an ElapsedTimeFormatter
 * and invalidates; onDraw then draws the outline path and both times. Glyph widths are measured
 * once in init, using the digit "8" and the colon, so each piece of text gets a fixed slot and its
 * position does not depend on which digits are shown. Without an EXACTLY size the view asks for
 * 350 by 120 dp plus padding, capped by an AT_MOST limit.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briberix.apps.s3.common.ElapsedTimeFormatter;

public final class TotalView extends View {
	private float scale;
	private float minWidth;
	private float minHeight;

	private float cornerRadius;
	private float bubblePadding;
	private float bottomMargin;

	private Paint strokePaint;
	private Paint fillPaint;
	private Paint bigTextPaint;
	private Paint smallTextPaint;
	private float digitWidth;
	private float colonWidth;
	private float smallDigitWidth;
	private float totalTextWidth;
	private float textBaseline;

	private RectF rect;
	private Path path;

	private ElapsedTimeFormatter leftValue;
	private ElapsedTimeFormatter rightValue;

	public TotalView(Context context) {
		super(context);
		init();
	}

	public TotalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, so
		// 465.5 becomes 466.
		int paddingWidth = getPaddingLeft() + getPaddingRight() + (int) (minWidth + 0.5f);
		if (specMode == MeasureSpec.AT_MOST) {
			return Math.min(paddingWidth, specSize);
		}

		return paddingWidth;
	}

	private void init() {
		scale = getResources().getDisplayMetrics().density;
		// All sizes are in dp scaled by density; scale is also kept for the pixel offsets used in
		// drawBubble.
		minHeight = 120 * scale;
		minWidth = 350 * scale;

		cornerRadius = 6 * scale;
		bubblePadding = 2 * scale;
		bottomMargin = 42 * scale;
		float bigTextSize = 42 * scale;
		float smallTextSize = 24 * scale;

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStrokeWidth(0);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		bigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		bigTextPaint.setColor(Color.DKGRAY);
		bigTextPaint.setTextAlign(Paint.Align.RIGHT);
		bigTextPaint.setTextSize(bigTextSize);
		smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint.setColor(Color.DKGRAY);
		smallTextPaint.setTextAlign(Paint.Align.RIGHT);
		smallTextPaint.setTextSize(smallTextSize);

		// The width of "8" sets the slot width for every large digit, and its small-paint width
		// does the same for the two small pieces.
		digitWidth = bigTextPaint.measureText("8");
		colonWidth = bigTextPaint.measureText(":");
		smallDigitWidth = smallTextPaint.measureText("8");

		// Width of one whole time: four large slots, two small slots and one colon; drawBoth uses
		// it to centre each time within its half.
		totalTextWidth = digitWidth * 4 + smallDigitWidth * 2 + colonWidth;
		// Distance from a vertical centre line down to the baseline that centres the large text on
		// it, which works out to (-ascent - descent) / 2.
		textBaseline = -bigTextPaint.ascent() - (-bigTextPaint.ascent() + bigTextPaint.descent()) / 2;

		leftValue = new ElapsedTimeFormatter(0);
		rightValue = new ElapsedTimeFormatter(0);
		rect = new RectF();
		path = new Path();
	}

	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		int paddingHeight = getPaddingTop() + getPaddingBottom() + (int) (minHeight + 0.5f);
		if (specMode == MeasureSpec.AT_MOST) {
			return Math.min(paddingHeight, specSize);
		}

		return paddingHeight;
	}

	/**
	 * Builds one path from two closed outlines, then fills it and strokes the edge on top. The
	 * left outline runs along the top to just left of centre, down to bottomMargin above the
	 * bottom, then across to width / 3 and down to form a tab to the left edge. The right outline
	 * mirrors this from just right of centre, with its tab from two thirds of the width to the
	 * right edge. The 1 px and scale offsets keep the edges inside the view.
	 */
	private void drawBubble(Canvas canvas, float width, float height, float halfWidth) {
		path.reset();
		path.lineTo(halfWidth - bubblePadding, 0);
		path.lineTo(halfWidth - bubblePadding, height - bottomMargin - cornerRadius);
		rect.set(halfWidth - bubblePadding - cornerRadius, height - bottomMargin - cornerRadius, halfWidth - bubblePadding,
				height - bottomMargin);
		// Adds a quarter arc of the cornerRadius-sized rect, from its right midpoint to its bottom
		// midpoint, to round the inner corner.
		path.arcTo(rect, 0, 90);
		path.lineTo(width / 3, height - bottomMargin);
		path.lineTo(width / 3, height - cornerRadius);
		rect.set(width / 3 - cornerRadius, height - cornerRadius - 1, width / 3, height - 1);
		path.arcTo(rect, 0, 90);
		path.lineTo(0, height - 1);
		path.close();

		// moveTo starts the right outline as a second subpath, so closing the left one does not
		// join the two.
		path.moveTo(halfWidth + bubblePadding - scale, 0);
		path.lineTo(width - 1, 0);
		path.lineTo(width - 1, height);
		path.lineTo(width * 2 / 3 + cornerRadius - scale / 2, height - 1);
		rect.set(width * 2 / 3 - scale / 2, height - cornerRadius - 1, width * 2 / 3 + cornerRadius - scale / 2, height - 1);
		path.arcTo(rect, 90, 90);
		path.lineTo(width * 2 / 3 - scale / 2, height - bottomMargin);
		path.lineTo(halfWidth + bubblePadding + cornerRadius - scale, height - bottomMargin);
		rect.set(halfWidth + bubblePadding - scale, height - bottomMargin - cornerRadius, halfWidth + bubblePadding + cornerRadius
				- scale, height - bottomMargin);
		path.arcTo(rect, 90, 90);
		path.close();

		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}

	/**
	 * Both text paints align right, so x advances by each slot width before drawing and each piece
	 * ends at the right edge of its slot; with x at 10 and a 25 px slot, the first piece ends at
	 * 35. The colon is raised by 2 * bubblePadding.
	 */
	private void drawTime(Canvas canvas, float x, float baseline, ElapsedTimeFormatter time) {
		float left = x;
		left += digitWidth;
		canvas.drawText(time.getHoursTens(), left, baseline, bigTextPaint);
		left += digitWidth;
		canvas.drawText(time.getHoursOnes(), left, baseline, bigTextPaint);
		left += colonWidth;
		canvas.drawText(":", left, baseline - bubblePadding * 2, bigTextPaint);
		left += digitWidth;
		canvas.drawText(time.getMinutesTens(), left, baseline, bigTextPaint);
		left += digitWidth;
		canvas.drawText(time.getMinutesOnes(), left, baseline, bigTextPaint);
		left += smallDigitWidth;
		canvas.drawText(time.getSecondsTens(), left, baseline, smallTextPaint);
		left += smallDigitWidth;
		canvas.drawText(time.getSecondsOnes(), left, baseline, smallTextPaint);
	}

	private void drawBoth(Canvas canvas, float height, float halfWidth) {
		// Centres the text in the area above bottomMargin, then moves it down by 2 *
		// bubblePadding.
		float baseline = (height - bottomMargin) / 2 + bubblePadding * 2 + textBaseline;
		// Left offset that centres one time in its half; for a half of 262 px and a text width of
		// 200 px it is 31, and the right time uses the same offset plus halfWidth.
		float textPadding = halfWidth / 2 - totalTextWidth / 2;
		drawTime(canvas, textPadding, baseline, leftValue);
		drawTime(canvas, textPadding + halfWidth, baseline, rightValue);
	}

	/**
	 * Both arguments are milliseconds; new formatters replace the old ones before invalidate
	 * triggers a redraw.
	 */
	public void setValues(long left, long right) {
		leftValue = new ElapsedTimeFormatter(left);
		rightValue = new ElapsedTimeFormatter(right);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width = getWidth();
		float height = getHeight();
		float halfWidth = width / 2;

		drawBubble(canvas, width, height, halfWidth);
		drawBoth(canvas, height, halfWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
}
