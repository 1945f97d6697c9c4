/*
 * Draws a month calendar with a header row of previous/next arrows and a year-month title, then a
 * six-row, seven-column grid of day numbers, and lets the user page months and pick a day. setDate
 * or setMillis must be called first: they store the selected year, month and day and build the
 * MonthDisplayHelper that onDraw and onTouchEvent both read for the month on screen. Header taps
 * page the helper without changing the selection. A tap on an in-month day copies the helper's
 * month into the selection, redraws, and on release reports it to the listener together with
 * getMillis.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import com.briberix.apps.s3.common.holiday.HolidayCalendar;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerView extends View {
	private Path arrowPath;
	private float density;
	private int day;
	private Paint arrowPaint;
	private Paint dayPaint;
	private Paint dividerPaint;
	private RectF dayRect;
	private Paint selectedFillPaint;
	private Paint titlePaint;
	private Paint outlinePaint;
	
	private NumberFormat numberFormat;
	private int month;
	/**
	 * Tracks the month on screen, which can differ from the selected year and month after paging;
	 * it stays null until a date is set.
	 */
	private MonthDisplayHelper monthHelper;
	private ItemClickListener dayTouchListener;
	private HolidayCalendar holidayCalendar;
	private SimpleDateFormat yearFormat;
	private int year;
	
	public DatePickerView(Context context) {
		super(context);
		initPaints();
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	/**
	 * Without an EXACTLY spec the width is 270 dp plus horizontal padding, rounded by adding 0.5
	 * before truncating; e.g. density 2 and no padding gives 540, and an AT_MOST of 400 cuts it to
	 * 400.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize =  MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = widthSize;
		} else {
			result = (int) (getPaddingLeft() + 270 * density + getPaddingRight() + 0.5f);
			if (widthMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, widthSize);
			}
		}
		return result;
	}

	/**
	 * Helper method for initializing the Paint objects.
	 */
	private void initPaints() {
		// Text sizes and stroke widths below are scaled by density so they keep the same physical
		// size on every screen.
		density = getResources().getDisplayMetrics().density;

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(18 * density);

		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setColor(Color.LTGRAY);

		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setColor(0x33AAAAAA);

		dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dayPaint.setTextAlign(Align.CENTER);
		dayPaint.setTextSize(13 * density);

		selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedFillPaint.setStyle(Style.FILL);
		selectedFillPaint.setColor(0x7733B5E5);

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setColor(0x3333B5E5);
		outlinePaint.setStrokeWidth(density * 1);
		
		dayRect = new RectF();
		arrowPath = new Path();
		
		// The holiday lookup and the formatters are created once here and reused on every draw.
		holidayCalendar = HolidayCalendar.getInstance(getContext());
		
		numberFormat = NumberFormat.getInstance();
		yearFormat = new SimpleDateFormat("yyyy");
	}

	private int measureHeight(int heightMeasureSpec) {
		int result;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = heightSize;
		} else {
			// Same rule as measureWidth, so an unconstrained view is square at 270 dp each way.
			result = (int) (getPaddingTop() + 270 * density + getPaddingBottom() + 0.5f);
			if (heightMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, heightSize);
			}
		}
		return result;
	}
	
	/**
	 * month is zero-based as in Calendar; building a new helper also moves the displayed month
	 * back to the selected one.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		monthHelper = new MonthDisplayHelper(year, month);
		invalidate();
	}
	
	public long getMillis() {
		Calendar calendar = Calendar.getInstance();
		// Gives local midnight of the selected date; milliseconds are cleared separately because
		// Calendar.getInstance starts from the current time.
		calendar.set(year, month, day, 0, 0, 0);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTimeInMillis();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn until setDate or setMillis has been called.
		if (monthHelper != null) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();

			int width = getWidth() - paddingLeft - paddingRight;
			int height = getHeight() - paddingTop - paddingBottom;

			// The content area is split into seven equal rows: row zero is the header and the
			// other six hold weeks.
			float cellWidth = width / 7.0f;
			float cellHeight = height / 7.0f;

			// Draw arrows for moving months
			float padding = 2 * density;
			// Each arrow is a triangle in the header row pointing outward from the left or right
			// edge, inset top and bottom by arrowHeight, with its tip at the header's vertical
			// middle.
			float arrowWidth = cellWidth / 6.0f + padding;
			float arrowHeight = 6 * padding;
			float arrowVerticalOffset = cellHeight / 2.0f;

			arrowPath.reset();
			arrowPath.moveTo(paddingLeft + arrowWidth, paddingTop
					+ arrowHeight);
			arrowPath.lineTo(paddingLeft + padding, paddingTop
					+ arrowVerticalOffset);
			arrowPath.lineTo(paddingLeft + arrowWidth, cellHeight
					- arrowHeight + paddingTop);
			arrowPath.close();

			arrowPath.moveTo(width - arrowWidth + paddingLeft, paddingTop
					+ arrowHeight);
			arrowPath.lineTo(width - padding + paddingLeft, arrowVerticalOffset
					+ paddingTop);
			arrowPath.lineTo(width - arrowWidth + paddingLeft, cellHeight
					- arrowHeight + paddingTop);
			arrowPath.close();

			canvas.drawPath(arrowPath, arrowPaint);

			// Draw the title
			int month = monthHelper.getMonth();
			int year = monthHelper.getYear();

			Calendar date = Calendar.getInstance();
			date.set(year, month, day);

			String title = yearFormat.format(date.getTime()) + " - " ;
			// Months are zero-based, so values 0 to 8 get a formatted zero prefix to show two
			// digits; e.g. 2 becomes "03".
			if (month < 9) {
				title += numberFormat.format(0) + numberFormat.format(month+1);
			}
			else {
				title += numberFormat.format(month+1);
			}

			float x = paddingLeft + width / 2;
			// Subtracting half the text height (descent minus ascent) from the row middle gives
			// the text top, and subtracting ascent, which is negative, moves down to the baseline,
			// so the text is vertically centered.
			float y = paddingTop + cellHeight / 2.0f
					- (-titlePaint.ascent() + titlePaint.descent()) / 2.0f
					- titlePaint.ascent();
			canvas.drawText(title, x, y, titlePaint);
			canvas.drawLine(paddingLeft + density, paddingTop + cellHeight
					- density * 2, paddingLeft + width - density, paddingTop
					+ cellHeight - density * 2, dividerPaint);

			// Draw the days
			for (int row = 0; row < 6; row++) {
				int[] digits = monthHelper.getDigitsForRow(row);
				// Week rows start one cell below the top because grid row zero is the header.
				y = paddingTop + (row + 1) * cellHeight;

				for (int column = 0; column < 7; column++) {
					x = paddingLeft + column * cellWidth;
					float textX = x + cellWidth / 2.0f;
					float textY = y + cellHeight / 2.0f
							- (-dayPaint.ascent() + dayPaint.descent()) / 2.0f
							- dayPaint.ascent();
					if (monthHelper.isWithinCurrentMonth(row, column)) {
						dayRect.set(x + density, y + density, x + cellWidth
								- density, y + cellHeight - density);
						Paint cellPaint;
						// The fill marks the selected day only when the displayed month is the
						// selected month; every other in-month cell gets just an outline.
						if (this.year == year && this.month == month
								&& digits[column] == day) {
							cellPaint = selectedFillPaint;
						} else {
							cellPaint = outlinePaint;
						}
						canvas.drawRoundRect(dayRect, density, density, cellPaint);
						// dayPaint is shared, so its color is set before each drawText: red for
						// column 0 and for holidays, black for other in-month days, light gray for
						// days from adjacent months.
						if (column == 0) {
							dayPaint.setColor(Color.RED);
							canvas.drawText(numberFormat.format(digits[column]), textX, textY, dayPaint);
						}
						else {
							if (holidayCalendar.isHoliday(year, month, digits[column])) {
								dayPaint.setColor(Color.RED);
								canvas.drawText(numberFormat.format(digits[column]), textX, textY, dayPaint);
							}
							else {
								dayPaint.setColor(Color.BLACK);
								canvas.drawText(numberFormat.format(digits[column]), textX, textY, dayPaint);
							}
						}
					} else {
						dayPaint.setColor(Color.LTGRAY);
						canvas.drawText(numberFormat.format(digits[column]), textX, textY, dayPaint);
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();

			int width = getWidth() - paddingLeft - paddingRight;
			int height = getHeight() - paddingTop - paddingBottom;

			float cellWidth = width / 7.0f;
			float cellHeight = height / 7.0f;

			float x = event.getX();
			float y = event.getY();
			
			// A touch anywhere in the header row pages the month: the left half goes back, the
			// right half forward.
			if (y < paddingTop + cellHeight) {
				if (x < paddingLeft + width / 2) { // previous month
					// Paging back stops at January of 2012 or earlier, and paging forward stops at
					// December of 2036 or later; the touch is then ignored.
					if (monthHelper.getYear() <= 2012 && monthHelper.getMonth() <= 0) {
						return false;
					}
					else {
						monthHelper.previousMonth();
					}
				}
				else { // next month
					if (monthHelper.getYear() >= 2036 && monthHelper.getMonth() >= 11) {
						return false;
					}
					else {
						monthHelper.nextMonth();
					}
				}
				invalidate();
				// Header touches return false after redrawing, so no day is reported to the
				// listener.
				return false;
			}
			else {
				// Maps the touch to a week row by removing the header height; e.g. with cellHeight
				// 100 and no padding, y 350 gives (350 - 100) / 100 = 2.5, truncated to row 2.
				int row = (int) ((y - cellHeight - paddingTop) / cellHeight);
				int column = (int) ((x - paddingLeft) / cellWidth);
				boolean touchOnCurrentMonthday = monthHelper.isWithinCurrentMonth(row, column);
				if (!touchOnCurrentMonthday) {
					return false;
				}
				else {
					// A hit on a day of the displayed month makes that month and day the
					// selection; touches on grayed days are ignored.
					year = monthHelper.getYear();
					month = monthHelper.getMonth();
					day = monthHelper.getDayAt(row, column);
					invalidate();
				}
			}
			
			// ACTION_DOWN returns true so the view keeps receiving the gesture; the listener is
			// notified only on ACTION_UP.
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dayTouchListener != null) {
						dayTouchListener.onItemClick(this, year, month, day, getMillis());
					}
				}
				return super.onTouchEvent(event);
			}
			else {
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Converts the timestamp to the local year, month and day and hands them to setDate.
	 */
	public void setMillis(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public void setOnDayTouchListener(ItemClickListener listener) {
		this.dayTouchListener = listener;
	}
}
