/*
 * Shows a duration as a centered gray strip that widens by 1dp per whole hour above a 7dp base.
 * When the duration is positive, the formatted time and a second strip appear below it.
 * setDuration stores the value, rebuilds the label and requests both layout and redraw.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.briberix.apps.s3.common.ElapsedTimeFormatter;

public final class IdleView extends View {
	private float density;

	// constant drawing metrics
	private float baseWidth;
	private float stripHeight;

	private Paint stripPaint;
	private Paint textPaint;

	private long durationMillis;
	/**
	 * Null when the duration is zero or negative; measuring and drawing then skip the text and the
	 * lower strip.
	 */
	private String label; // elapsed time seq

	public IdleView(final Context context) {
		super(context);
		init();
	}

	public IdleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int measureWidth(final int widthMeasureSpec) {
		final int specMode = MeasureSpec.getMode(widthMeasureSpec);
		final int specSize = MeasureSpec.getSize(widthMeasureSpec);

		int width = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			if (label != null) {
				width = (int) (getPaddingLeft() + textPaint
						.measureText(label) + getPaddingRight() + 0.5f);
			} else {
				width = 0;
			}

			// Width is at least the strip's width; long division counts whole hours only, so at
			// density 2 a 3 h 50 min duration gives 14 + 6 = 20 px plus padding.
			width = Math.max(width, (int) (getPaddingLeft() + baseWidth + density
					* (durationMillis / (60 * 60 * 1000)) + getPaddingRight() + 0.5f));

			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				width = Math.min(width, specSize);
			}
		}

		return width;
	}

	private void init() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		baseWidth = 7.0f * density;
		stripHeight = 5.0f * density;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff33b5e5);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(11.0f * density);

		stripPaint = new Paint();
		stripPaint.setColor(Color.LTGRAY);
	}

	private int measureHeight(final int heightMeasureSpec) {
		final int specMode = MeasureSpec.getMode(heightMeasureSpec);
		final int specSize = MeasureSpec.getSize(heightMeasureSpec);

		int height = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			int top = (int) (stripHeight + 0.5f);
			if (label != null) {
				// bottom already includes top, so the sum holds two strips and one text line: with
				// a 10 px strip and 26 px text, 10 + 36 = 46 px.
				int bottom = top + (int) (-textPaint.ascent() + textPaint.descent() + 0.5f);
				height = top +  bottom;
			} else {
				height = top;
			}

			height += getPaddingTop() + getPaddingBottom();

			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, specSize);
			}
		}

		return height;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final float height = getHeight();
		final float size = baseWidth + density * (durationMillis / (60 * 60 * 1000));
		// getWidth() / 2 is integer division, so on an odd width the strip sits half a pixel left
		// of true center.
		final float left = (getWidth() / 2) - size / 2;
		final float right = (getWidth() / 2) + size / 2;
		canvas.drawRect(left, 0, right, stripHeight, stripPaint);

		if (label != null) {
			// Baseline that centers the label's ascent-to-descent box on the view's vertical
			// middle.
			canvas.drawText(label, getWidth() / 2, height / 2 - textPaint.ascent() - (-textPaint.ascent() + textPaint.descent()) / 2,
					textPaint);
			canvas.drawRect(left,  height - stripHeight, right,  height, stripPaint);
		}

	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setDuration(final long durationMillis) {
		this.durationMillis = durationMillis;

		if (durationMillis > 0)	{
			label = ElapsedTimeFormatter.formatHms(durationMillis);
		} else {
			label = null;
		}

		// Layout is requested because both the label width and the strip width feed measureWidth
		// and measureHeight.
		requestLayout();
		invalidate();
	}

}
