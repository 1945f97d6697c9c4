/*
 * Lets the user set a duration goal in hours and minutes by tapping or holding plus and minus
 * knobs drawn above and below an hour column and a minute column. On the down event, onTouchEvent
 * picks the column from the x position and the row from the y position, storing them in the
 * pressed flags that drawField reads to highlight a knob. The same event starts a Timer that runs
 * a GoalPickerTask every 100 ms once the long-press timeout has passed. On release the Timer is
 * cancelled, and a single step is applied unless longPressed became true. setGoal must run before
 * any step, because the step methods switch on goalType.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.NumberFormat;
import java.util.Timer;

public final class GoalPickerView extends View {
	private float knobRadius;
	private float unitHeight;
	private float unitWidth;

	private float density;

	private NumberFormat numberFormat;
	/**
	 * Volatile because the Timer started in onTouchEvent runs its task on its own thread, while
	 * onDraw reads the value on the UI thread.
	 */
	private volatile long goalMillis;
	/**
	 * Sets the upper limits in incrementHour and incrementMinute; any value other than DAY or
	 * LEVEL makes them throw, and a null one makes the switch throw NullPointerException.
	 */
	private DisplayMode goalType;

	private RectF bounds;
	private Paint textPaint, outlinePaint, shadePaint, highlightPaint, whitePaint;

	/**
	 * Column and row of the knob under the current touch; set on the down event, cleared on up or
	 * cancel, and read by drawField to pick the highlight paint.
	 */
	boolean hourPressed;
	boolean minutePressed;
	boolean upPressed;
	boolean downPressed;
	
	boolean longPressed;
	private Timer longPressTimer;

	public GoalPickerView(final Context context) {
		super(context);
		init();
	}

	
	public GoalPickerView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Outside EXACTLY mode, asks for two column widths, 12dp for the gap and slack, and the
	 * padding, rounded by adding 0.5; at density 2 that is 320 + 24 = 344 px plus padding.
	 */
	private int measureWidth(final int wMeasureSpec) {
		final int specMode = MeasureSpec.getMode(wMeasureSpec);
		final int specSize = MeasureSpec.getSize(wMeasureSpec);

		int width = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			width = (int) (getPaddingLeft() + (unitWidth * 2) + 12 * density
					+ getPaddingRight() + 0.5f);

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

		unitWidth = 80.0f * density;
		unitHeight = 50.0f * density;
		knobRadius = 20.0f * density;
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(30.0f * density);
		
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setStyle(Style.FILL);
		whitePaint.setColor(Color.WHITE);

		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint.setStyle(Style.FILL);
		shadePaint.setColor(0x7733b5e5);

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Style.FILL);
		highlightPaint.setColor(0xff33b5e5);

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setColor(0x3333b5e5);
		outlinePaint.setStrokeWidth(2.0f * density);

		bounds = new RectF();

		numberFormat = NumberFormat.getInstance();
	}

	/**
	 * Draws one column whose left edge is x: a top knob with a plus sign, a framed value with its
	 * unit suffix, and a bottom knob with a minus sign, each knob highlighted only while both its
	 * own column and its row are pressed.
	 */
	private void drawField(Canvas canvas, float x, int fieldValue, DurationUnit unit) {

		canvas.drawCircle(x + density + unitWidth / 2, density + knobRadius, knobRadius,
				(unit == DurationUnit.HOUR && upPressed && hourPressed) ||
				(unit == DurationUnit.MINUTE && upPressed && minutePressed)
				? highlightPaint : shadePaint);

		bounds.set(x + unitWidth / 2 - knobRadius + 8 * density,
				knobRadius - density * 1,
				x + unitWidth / 2 + knobRadius - 6 * density,
				knobRadius + 3 * density);
		canvas.drawRoundRect(bounds, density, density, whitePaint);

		// Vertical bar crossing the horizontal one above, turning it into a plus; the bottom knob
		// gets only the horizontal bar.
		bounds.set(x + unitWidth / 2 - density, density * 8, x + unitWidth / 2
				+ 3 * density, knobRadius * 2 - 6 * density);
		canvas.drawRoundRect(bounds, density, density, whitePaint);
		
		
		// frame
		bounds.set(x + density, 2 * knobRadius + 9 * density,
				x + unitWidth + density, 2 * knobRadius + unitHeight + 9
						* density);
		canvas.drawRoundRect(bounds, 2 * density, 2 * density, outlinePaint);
		
		final String s = numberFormat.format(fieldValue) + unit.getSuffix();
		// Puts the text's vertical middle at the frame's center: with ascent -a and descent d the
		// baseline is center + (a - d) / 2.
		float textY = 2 * knobRadius + 9 * density + unitHeight / 2 - textPaint.ascent() - (-textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(s, x + unitWidth / 2 + density, textY, textPaint);
		
		// Bottom knob center: frame bottom at 2r + unitHeight + 9dp, then an 8dp gap and one
		// radius, giving 3r + unitHeight + 17dp.
		canvas.drawCircle(x + density + unitWidth / 2, 3 * knobRadius + unitHeight + 17 * density, knobRadius,
				(unit == DurationUnit.HOUR && downPressed && hourPressed) ||
				(unit == DurationUnit.MINUTE && downPressed && minutePressed)
				? highlightPaint : shadePaint);

		bounds.set(x + unitWidth / 2 - knobRadius + 8 * density,
				3 * knobRadius + unitHeight + 15 * density,
				x + unitWidth / 2 + knobRadius - 6 * density,
				3 * knobRadius + unitHeight + 19 * density);
		canvas.drawRoundRect(bounds, density, density, whitePaint);
		
	}

	private void drawFields(final Canvas canvas) {
		
		// Hours are not wrapped, so LEVEL goals show up to 999; minutes take the remainder below
		// an hour and seconds are dropped, e.g. 5,430,000 ms shows 1 and 30.
		int hourField = (int) (goalMillis / (3600 * 1000));
		int minuteField = (int) ((goalMillis / (60 * 1000)) % 60);


		drawField(canvas, 0, hourField, DurationUnit.HOUR);
		
		drawField(canvas, unitWidth + 10 * density, minuteField, DurationUnit.MINUTE);
		

	}

	private int measureHeight(final int hMeasureSpec) {

		final int specMode = MeasureSpec.getMode(hMeasureSpec);
		final int specSize = MeasureSpec.getSize(hMeasureSpec);

		int height = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			height = (int) (getPaddingTop() + 4 * knobRadius + unitHeight + 18 * density + getPaddingBottom() + 0.5f);

			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, specSize);
			}
		}
		return height;
	}

	final void incrementHour() {
		switch (goalType) {
		case DAY:
			// DAY steps only from below 23 h, so the sum stays under 24 h: 22:30 becomes 23:30,
			// while 23:10 stays.
			if (goalMillis < (23 * 60 * 60 * 1000))
				goalMillis += 60 * 60 * 1000;
			break;
		case LEVEL:
			// The long literal keeps 999 h (3,596,400,000 ms) from overflowing int arithmetic.
			if (goalMillis < (999L * 60 * 60 * 1000))
				goalMillis += 60 * 60 * 1000;
			break;
		default:
			throw new IllegalArgumentException("no proper goal type!");
		}
	}

	final void decrementHour() {
		// Steps only when a full hour remains, so the value never goes negative; 0:40 stays 0:40.
		if (goalMillis >= (60 * 60 * 1000))
			goalMillis -= 60 * 60 * 1000;
	}

	final void incrementMinute() {
		switch (goalType) {
		case DAY:
			// DAY tops out at 23:59 and LEVEL at 999:59, the last values reachable from just below
			// each limit.
			if (goalMillis < (24 * 60 * 60 * 1000 - 60 * 1000))
				goalMillis += 60 * 1000;
			break;
		case LEVEL:
			if (goalMillis < (999L * 60 * 60 * 1000 + 59 * 60 * 1000))
				goalMillis += 60 * 1000;
			break;
		default:
			throw new IllegalArgumentException("no proper goal type!");
		}
	}

	final void decrementMinute() {
		if (goalMillis >= (60 * 1000))
			goalMillis -= 60 * 1000;
	}

	/**
	 * Sets both values and redraws; no relayout is needed because the measured size does not
	 * depend on the goal.
	 */
	public void setGoal(final DisplayMode goalType, final long goalMillis) {
		this.goalMillis = goalMillis;
		this.goalType = goalType;
		invalidate();
	}

	public long getGoalMillis() {
		return goalMillis;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		drawFields(canvas);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public synchronized boolean onTouchEvent(final MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		final boolean result;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			longPressed = false;
			
			// Hour column hit: x within one knob radius of the column center. A touch between the
			// columns sets neither flag, so both stay false as the last release left them, and no
			// step is made.
			if (x >= unitWidth / 2 - knobRadius	&& x <= unitWidth / 2 + knobRadius) {
				hourPressed = true;
				minutePressed = false;
			}
			
			if (x >= unitWidth / 2 - knobRadius + unitWidth + 10 * density
						&& x <= unitWidth + 10 * density + unitWidth / 2 + knobRadius) {
				hourPressed = false;
				minutePressed = true;
			}
			
			// Up row is the top 2r px of the view, down row the bottom 2r px; a touch on the value
			// frame between them selects no row.
			if (y >= 0 && y <= 2*knobRadius) {
				upPressed = true;
				downPressed = false;
			}

			if (y >= getHeight() - 2*knobRadius && y <= getHeight()) {
				upPressed = false;
				downPressed = true;
			}
			
			invalidate();

			// A new Timer is created for each down event; the up or cancel branch cancels it.
			longPressTimer = new Timer();
			// Repeats every 100 ms once the system long-press timeout has passed. The up or cancel
			// event cancels it.
			longPressTimer.schedule(new GoalPickerTask(this), ViewConfiguration.getLongPressTimeout(), 100);
			
			// Returning true on down keeps the following up or cancel events coming to this view.
			result = true;

		} else  if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			
			if (longPressTimer != null)
				longPressTimer.cancel();
			
			// The single step on release applies only while longPressed is still false, as it was
			// reset on the down event. A cancelled gesture makes no step.
			if (!longPressed && event.getAction() == MotionEvent.ACTION_UP) {
				if (hourPressed && upPressed) {
					incrementHour();
				} else if (hourPressed && downPressed) {
					decrementHour();
				} else if (minutePressed && upPressed) {
					incrementMinute();
				} else if (minutePressed && downPressed) {
					decrementMinute();
				}
			}
			
			// Clears the selection so the redraw below shows both knobs unhighlighted.
			hourPressed = false;
			minutePressed = false;
			upPressed = false;
			downPressed = false;

			invalidate();		
		
			result = super.onTouchEvent(event);
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

}
