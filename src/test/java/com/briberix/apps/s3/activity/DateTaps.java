package com.briberix.apps.s3.activity;

import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import com.briberix.apps.s3.widget.DatePickerView;

import java.util.Calendar;

/**
 * Picks a date on a DatePickerView as a person does: taps on the header's left or right half
 * until the month shows, then a tap on the day.
 */
final class DateTaps {

	static void pick(DatePickerView picker, Calendar date) {
		Calendar shown = Calendar.getInstance();
		shown.setTimeInMillis(picker.getMillis());
		int months = (date.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12
				+ date.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
		float cellWidth = picker.getWidth() / 7f;
		float cellHeight = picker.getHeight() / 7f;
		for (int i = 0; i < Math.abs(months); i++) {
			tap(picker, months > 0 ? picker.getWidth() - cellWidth / 2 : cellWidth / 2, cellHeight / 2);
		}
		MonthDisplayHelper helper = new MonthDisplayHelper(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
		int day = date.get(Calendar.DAY_OF_MONTH);
		tap(picker, (helper.getColumnOf(day) + 0.5f) * cellWidth, (helper.getRowOf(day) + 1.5f) * cellHeight);
	}

	/** The rest of a gesture reaches a view only if it took the ACTION_DOWN. */
	static void tap(View view, float x, float y) {
		if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		}
	}
}
