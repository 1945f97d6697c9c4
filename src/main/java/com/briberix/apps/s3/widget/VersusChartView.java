/*
 * Two-sided horizontal bar chart around a centre cap. The left bar is the study total and the
 * right bar is the etc total from DailyStats, each shown as a fraction of the period: one day for
 * Period.DAY, otherwise dayCount days. setChartData stores the data and invalidates. onDraw draws
 * only the background when data is null or the sums are empty, and otherwise draws the bars with
 * percentage labels. A label sits inside its bar when it fits and next to the cap when it does
 * not.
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
import com.briberix.apps.s3.common.Period;

import java.text.NumberFormat;

public final class VersusChartView extends View {
	private DailyStats data;
	private float gap;
	private float barWidth;
	private float cornerRadius;
	private Paint capPaint;
	private Paint backgroundPaint;
	private Paint leftBarPaint;
	private Paint rightBarPaint;
	private Paint strokeTextPaint;
	private Paint valueTextPaint;
	private RectF rect;

	public VersusChartView(Context context) {
		super(context);
		init();
	}

	public VersusChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float scale = getResources().getDisplayMetrics().density;
		gap = 3 * scale;
		barWidth = 5 * scale;
		cornerRadius = 2 * scale;
		capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		capPaint.setColor(Color.LTGRAY);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(0xFFEEEEEE);
		leftBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		leftBarPaint.setColor(0xFF80A2C6);
		rightBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rightBarPaint.setColor(0xFFC47171);
		strokeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		strokeTextPaint.setStyle(Paint.Style.STROKE);
		strokeTextPaint.setStrokeWidth(2);
		strokeTextPaint.setColor(Color.DKGRAY);
		strokeTextPaint.setTextSize(14 * scale);
		valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		valueTextPaint.setColor(Color.WHITE);
		valueTextPaint.setTextSize(14 * scale);
		rect = new RectF();
	}

	/**
	 * Called only from onDraw once the data and its sums have been checked; it draws the
	 * background first so the bars cover it.
	 */
	private void drawValues(Canvas canvas, int width, int height) {
		drawBackground(canvas, width, height);

		// Exactly one fraction digit, so a ratio of 0.075 prints as 7.5%.
		NumberFormat percent = NumberFormat.getPercentInstance();
		percent.setMinimumFractionDigits(1);
		percent.setMaximumFractionDigits(1);
		float halfWidth = width / 2f;
		float halfHeight = height / 2f;
		CategorySums sums = data.getSums();
		float studyTimeRatio;
		float etcTimeRatio;
		long periodMillis;
		// A DAY period counts 86,400,000 ms; any other period multiplies that by getDayCount, so a
		// 7-day period is 604,800,000 ms and 45,360,000 ms of study gives a ratio of 0.075.
		if (data.getPeriodType() == Period.DAY) {
			periodMillis = 1000L * 60 * 60 * 24;
		} else {
			periodMillis = data.getDayCount() * 1000L * 60 * 60 * 24;
		}
		studyTimeRatio = (float) sums.getStudyTotal() / periodMillis;
		etcTimeRatio = (float) sums.getEtcTotal() / periodMillis;
		// Space from the edge of the cap to the edge of the view; width / 2 is integer division,
		// so a width of 400 with a barWidth of 10 gives 195, and a ratio of 0.075 then draws a
		// 14.6 px bar.
		float halfMax = width / 2 - barWidth / 2f;
		float left = halfMax * studyTimeRatio;
		float right = halfMax * etcTimeRatio;

		// Baseline that centres the label text vertically on halfHeight.
		float baseline = halfHeight - valueTextPaint.ascent() - (-valueTextPaint.ascent() + valueTextPaint.descent()) / 2;
		String leftText = percent.format(studyTimeRatio);
		String rightText = percent.format(etcTimeRatio);

		if (studyTimeRatio > 0) {
			// If the label is narrower than the bar, it is centred inside the bar in white;
			// otherwise it is right-aligned just left of the cap.
			if (valueTextPaint.measureText(leftText) < left) {
				strokeTextPaint.setTextAlign(Paint.Align.CENTER);
				valueTextPaint.setTextAlign(Paint.Align.CENTER);

				canvas.drawRect(halfWidth - barWidth / 2 - left, gap, halfWidth - barWidth / 2, height - gap, leftBarPaint);
				canvas.drawText(leftText, halfWidth - barWidth / 2 - left / 2, baseline, valueTextPaint);
			} else {
				strokeTextPaint.setTextAlign(Paint.Align.RIGHT);
				valueTextPaint.setTextAlign(Paint.Align.RIGHT);

				// The dark stroke text is drawn first and the bar is drawn over it, then the white
				// text on top, so the white text shows on the bar and the dark outline shows where
				// the text runs past it.
				canvas.drawText(leftText, halfWidth - barWidth / 2 - gap, baseline, strokeTextPaint);
				canvas.drawRect(halfWidth - barWidth / 2 - left, gap, halfWidth - barWidth / 2, height - gap, leftBarPaint);
				canvas.drawText(leftText, halfWidth - barWidth / 2 - gap, baseline, valueTextPaint);
			}
		} else {
			strokeTextPaint.setTextAlign(Paint.Align.CENTER);
			valueTextPaint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(leftText, halfWidth - barWidth / 2 - halfMax / 2, baseline, strokeTextPaint);
			canvas.drawText(leftText, halfWidth - barWidth / 2 - halfMax / 2, baseline, valueTextPaint);
		}

		if (etcTimeRatio > 0) {
			// Mirrors the left side: the label is centred inside the bar when it fits, and
			// otherwise left-aligned just right of the cap.
			if (valueTextPaint.measureText(rightText) < right) {
				strokeTextPaint.setTextAlign(Paint.Align.CENTER);
				valueTextPaint.setTextAlign(Paint.Align.CENTER);

				canvas.drawRect(halfWidth + barWidth / 2, gap, halfWidth + barWidth / 2 + right, height - gap, rightBarPaint);
				canvas.drawText(rightText, halfWidth + barWidth / 2 + right / 2, baseline, valueTextPaint);
			} else {
				strokeTextPaint.setTextAlign(Paint.Align.LEFT);
				valueTextPaint.setTextAlign(Paint.Align.LEFT);

				canvas.drawText(rightText, halfWidth + barWidth / 2 + gap, baseline, strokeTextPaint);
				canvas.drawRect(halfWidth + barWidth / 2, gap, halfWidth + barWidth / 2 + right, height - gap, rightBarPaint);
				canvas.drawText(rightText, halfWidth + barWidth / 2 + gap, baseline, valueTextPaint);
			}
		} else {
			strokeTextPaint.setTextAlign(Paint.Align.CENTER);
			valueTextPaint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(rightText, halfWidth + barWidth / 2 + halfMax / 2, baseline, strokeTextPaint);
			canvas.drawText(rightText, halfWidth + barWidth / 2 + halfMax / 2, baseline, valueTextPaint);
		}
	}

	/**
	 * Draws a grey band inset by gap at the top and bottom, then the full-height rounded cap
	 * centred on the view, barWidth wide.
	 */
	private void drawBackground(Canvas canvas, int width, int height) {
		canvas.drawRect(0, gap, width, height - gap, backgroundPaint);

		float halfWidth = width / 2f;
		rect.set(halfWidth - barWidth / 2, 0, halfWidth + barWidth / 2, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, capPaint);
	}

	/**
	 * The view does not copy the data, and the new data takes effect on the next draw.
	 */
	public void setChartData(DailyStats data) {
		this.data = data;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A null or empty dataset still shows the band and the cap, so the layout stays the same.
		if (data == null || data.getSums().isEmpty()) {
			drawBackground(canvas, getWidth(), getHeight());
		} else {
			drawValues(canvas, getWidth(), getHeight());
		}
	}
}
