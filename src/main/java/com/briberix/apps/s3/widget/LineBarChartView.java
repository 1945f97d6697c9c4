/*
 * Draws a DailyStats series against a y axis spanning 0 to 24 hours, labeled every 4 hours. A
 * Period.DAY series gives each day a pair of bars, with study time left of center and other time
 * right. Any other period gets two polylines with a point per day, a grid line per day and date
 * labels at about seven indices chosen by isTickIndex. Holiday dates from HolidayCalendar turn
 * red, and nothing is drawn until setChartData supplies data.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.briberix.apps.s3.activity.DailyStats;
import com.briberix.apps.s3.common.Period;
import com.briberix.apps.s3.common.holiday.HolidayCalendar;

import java.text.NumberFormat;
import java.util.Calendar;

public final class LineBarChartView extends View {

	/**
	 * Null until setChartData; onDraw draws nothing while it is null.
	 */
	private DailyStats chartData;
	private HolidayCalendar holidays;

	// paints
	private Paint primaryBarPaint;
	private Paint secondaryBarPaint;
	private Paint primaryLinePaint;
	private Paint secondaryLinePaint;
	private Paint lightGridPaint;
	private Paint holidayGridPaint;
	private Paint axisPaint;
	private Paint textPaint;

	private NumberFormat numberFormat;

	private float marginTop;
	private float padding;
	private float labelGap;
	private float marginRight;
	private float axisHeight;
	private float labelWidth;
	private float smallGap;

	private float pointRadius;

	public LineBarChartView(final Context context) {
		super(context);
		init();
	}

	public LineBarChartView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Calendar months are zero-based, hence the + 1; with includeMonth the result reads month/day,
	 * otherwise the day alone.
	 */
	private String formatDate(final Calendar date, final boolean includeMonth) {
		final String result;
		if (includeMonth) {
			result = numberFormat.format(date.get(Calendar.MONTH) + 1)
					+ "/" + numberFormat.format(date.get(Calendar.DAY_OF_MONTH));
		} else {
			result = numberFormat.format(date.get(Calendar.DAY_OF_MONTH));
		}
		return result;
	}

	private void init() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float density = metrics.density;

		marginTop = 10.0f * density;
		padding = 5.0f * density;
		labelGap = 5.0f * density;
		marginRight = 10.0f * density;
		axisHeight = 20.0f * density;
		labelWidth = 15.0f * density;
		smallGap = 2.0f * density;
		pointRadius = 3.0f * density;

		float strokeWidth = 2.0f * density;

		axisPaint = new Paint();
		axisPaint.setColor(Color.LTGRAY);

		lightGridPaint = new Paint();
		lightGridPaint.setColor(0x77cccccc);

		holidayGridPaint = new Paint();
		holidayGridPaint.setColor(0x77ff0000);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(11.0f * density);

		primaryBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		primaryBarPaint.setColor(0xff80a2c6);

		secondaryBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryBarPaint.setColor(0xffc47171);

		primaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		primaryLinePaint.setStyle(Paint.Style.STROKE);
		primaryLinePaint.setColor(0xff80a2c6);
		primaryLinePaint.setStrokeWidth(strokeWidth);

		secondaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryLinePaint.setStyle(Paint.Style.STROKE);
		secondaryLinePaint.setColor(0xffc47171);
		secondaryLinePaint.setStrokeWidth(strokeWidth);

		holidays = HolidayCalendar.getInstance(getContext());

		numberFormat = NumberFormat.getInstance();
	}

	private void drawBarChart(final Canvas canvas, final int width, final int height) {

		// available width
		float left = padding + labelWidth;
		float right = width - marginRight;

		// available height, the y-axis spans 24 hours
		float top = marginTop + smallGap;
		// Pixels that stand for 24 hours: the height less the top margin, two small gaps, the date
		// band and the label gap.
		float chartHeight = height - marginTop - 2 * smallGap - axisHeight
				- labelGap;

		// Equals (ascent + descent) / 2; subtracting it from a line's y centers the label text on
		// that line.
		float textOffset = textPaint.ascent() + (-textPaint.ascent() + textPaint.descent()) / 2;

		// draw label y from 24 to 0, 4 hour step
		float labelX = left - smallGap;
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			// i runs 0 to 6 at sixths of chartHeight, labeled 24, 20, and so on down to 0.
			final float y = i / 6.0f * chartHeight + top;
			canvas.drawText(
					numberFormat.format(24 - 4 * i), labelX,
					y - textOffset, textPaint);
			canvas.drawLine(left, y, right, y, axisPaint);
		}
		
		// draw y-axis
		top = marginTop;
		float bottom = height - labelGap - axisHeight - smallGap;
		canvas.drawLine(left + smallGap, top, left + smallGap, bottom, axisPaint);
		canvas.drawLine(right, top, right, bottom, axisPaint);

		// bar chart, place 1 day step data
		final int dayCount = chartData.getDayCount();
		final long[] days = chartData.getDayStarts();
		final long[] primaryValues = chartData.getStudyTimes();
		final long[] secondaryValues = chartData.getEtcTimes();

		// Each day gets an equal slot; its two bars are a quarter slot wide and sit gap either
		// side of center, e.g. a 70 px slot gives 17.5 px bars 2.5 px from center.
		final float xStep = (right - left - smallGap) / dayCount;
		final float barWidth = xStep / 4;
		final float gap = barWidth / 7;

		// ascent() is negative, so bottom - dateHeight places the date baseline below the axis by
		// the text ascent plus three small gaps.
		final float dateHeight = textPaint.ascent() - 3 * smallGap;
		textPaint.setTextAlign(Align.CENTER);
		
		final Calendar cal = Calendar.getInstance();

		for (int i = 0; i < dayCount; i++) {
			final float x = left + i * xStep + xStep / 2;
			final long day = days[i];
			
			cal.setTimeInMillis(day);

			// draw label x, date of day
			final String date = numberFormat.format(cal.get(Calendar.MONTH) + 1)
					+ "/" + numberFormat.format(cal.get(Calendar.DAY_OF_MONTH));
			
			if (holidays.isHoliday(cal)) {
				textPaint.setColor(Color.RED);
			} else {
				textPaint.setColor(Color.GRAY);
			}
			
			if (i == 1) {
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setFakeBoldText(false);
			}
			
			canvas.drawText(date, x, bottom - dateHeight, textPaint);

			// draw bar
			final long primary = primaryValues[i];
			final long secondary = secondaryValues[i];
			// Bar height scales milliseconds against 24 h, so 6 h fills a quarter of chartHeight.
			final float primaryBarHeight = primary * chartHeight / (24 * 60 * 60 * 1000f);
			final float secondaryBarHeight = secondary * chartHeight
					/ (24 * 60 * 60 * 1000f);

			canvas.drawRect(x - 1 * barWidth - gap, bottom - primaryBarHeight,
					x - gap, bottom, primaryBarPaint);
			canvas.drawRect(x + gap, bottom - secondaryBarHeight,
					x + gap + barWidth, bottom, secondaryBarPaint);

		}

	}

	/**
	 * Reports whether index is the one nearest to a whole multiple of indexInterval. ratio is
	 * rounded to the nearest integer mod, and index is rejected when either neighbor lies strictly
	 * closer to mod. With interval 30/7 ≈ 4.29, index 4 (0.93) beats 3 (0.70) and 5 (1.17), so 4
	 * is a tick and 5 is not. Index 0 is always a tick, and an exact tie between neighbors keeps
	 * both.
	 */
	private boolean isTickIndex(int index, float indexInterval) {
		
		float ratio =  index / indexInterval;
		
		float r1 = (float) Math.ceil(ratio);
		float r2 = (float) Math.floor(ratio);

		float mod;
		if (ratio - r2 < r1 - ratio) {
			mod = r2;
		} else {
			mod = r1;
		}
		
		if (Math.abs(mod - (index - 1) / indexInterval)	< Math.abs(mod - ratio)) {
			return false;
		}
		
		if (Math.abs(mod - (index + 1) / indexInterval)	< Math.abs(mod - ratio)) {
			return false;
		}
		
		return true;
	}
	
	private void drawLineChart(final Canvas canvas, final int width, final int height) {

		// available width
		float left = padding + labelWidth;
		float right = width - marginRight;

		// available height, the y-axis spans 24 hours
		float top = marginTop + smallGap;
		float chartHeight = height - marginTop - 2 * smallGap - axisHeight
				- labelGap;

		float textOffset = textPaint.ascent() + (-textPaint.ascent() + textPaint.descent()) / 2;

		// draw label y from 24 to 0, 4 hour step
		float labelX = left - smallGap;
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.GRAY);
		
		for (int i = 0; i < 7; i++) {
			final float y = i / 6.0f * chartHeight + top;
			canvas.drawText(
					numberFormat.format(24 - 4 * i), labelX,
					y - textOffset, textPaint);
			canvas.drawLine(left, y, right, y, axisPaint);
		}
		
		left = padding + labelWidth + smallGap;
		top = marginTop;
		float bottom = height - labelGap - axisHeight - smallGap;
		final float availIndexWidth = width - left - marginRight;
	
		// line chart, place 1 day step data
		final float dateHeight = textPaint.ascent() - 3 * smallGap;
		textPaint.setTextAlign(Align.CENTER);

		final int dayCount = chartData.getDayCount();
		// About seven ticks over the series, whatever its length.
		final float indexInterval = dayCount / 7.0f;
		final long[] days = chartData.getDayStarts();
		final long[] primaryValues = chartData.getStudyTimes();
		final long[] secondaryValues = chartData.getEtcTimes();
		
		final Path primaryLine = new Path();
		final Path secondaryLine = new Path();

		final Calendar cal = Calendar.getInstance();
		boolean p1Started = false;
		boolean p2Started = false;
		int month = -1;
		
		for (int i = 0; i < dayCount; i++) {
			// Points are spread so the first day sits at left and the last at the right edge of
			// the available width.
			final float x = left + (float) i / (dayCount - 1) * availIndexWidth;

			cal.setTimeInMillis(days[i]);
			
			if (isTickIndex(i, indexInterval)) {
				// Tick lines reach two small gaps below the axis and other day lines one; holidays
				// use the red grid paint either way.
				canvas.drawLine(x, top, x, bottom + 2 * smallGap, (holidays.isHoliday(cal)) ? holidayGridPaint
						: axisPaint);

				// draw date, with month when it changes
				canvas.drawText(formatDate(cal, month != cal.get(Calendar.MONTH)), x, bottom
						- dateHeight, textPaint);

				month = cal.get(Calendar.MONTH);
			} else {
				canvas.drawLine(x, top, x, bottom + smallGap,
						(holidays.isHoliday(cal)) ? holidayGridPaint
						: lightGridPaint);
			}

			// draw line chart

			final long primary = primaryValues[i];
			final long secondary = secondaryValues[i];

			// Negative values draw no point and add nothing to the path, so the line joins the
			// surrounding non-negative points across the gap.
			if (primary >= 0) {
				final float s1y = bottom - primary * chartHeight / (24 * 60 * 60 * 1000f);
				canvas.drawCircle(x, s1y, pointRadius, primaryBarPaint);
				if (!p1Started) {
					primaryLine.moveTo(x, s1y);
					p1Started = true;
				} else {
					primaryLine.lineTo(x, s1y);
				}

			}

			if (secondary >= 0) {
				final float s2y = bottom - secondary * chartHeight
						/ (24 * 60 * 60 * 1000f);
				canvas.drawCircle(x, s2y, pointRadius, secondaryBarPaint);
				if (!p2Started) {
					secondaryLine.moveTo(x, s2y);
					p2Started = true;
				} else {
					secondaryLine.lineTo(x, s2y);
				}

			}

		}
		
		// Paths are stroked after the loop, so the lines lie over the grid and the points.
		canvas.drawPath(primaryLine, primaryLinePaint);
		canvas.drawPath(secondaryLine, secondaryLinePaint);	

	}

	public void setChartData(final DailyStats stats) {
		this.chartData = stats;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (chartData != null) {
			// DAY periods get the bar chart; every other period gets the line chart.
			if (chartData.getPeriodType() == Period.DAY) {
				drawBarChart(canvas, getWidth(), getHeight());
			} else {
				drawLineChart(canvas, getWidth(), getHeight());
			}

		}
	}

}
