/*
 * Edits either the begin or the end time of one recorded session. Which one is chosen by the
 * intent's extra_operation: 3 means begin, 4 means end, and any other value throws. setupView
 * loads both times from the intent and fills a date view and a TimePicker with the time being
 * edited. Each date tap or time change then writes into the working Calendar and clamps it: begin
 * stays before end, and end stays after begin and not after now. Any clamped value is pushed back
 * to the widgets. doPositiveAction builds the final time, clamps it again and saves it through
 * RecordWriter at once, unless other sessions overlap. In that case it shows a warning whose
 * buttons go to CancelClickListener and ProceedClickListener.
 */
package com.briberix.apps.s3.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TimePicker;

import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.s3.widget.ItemClickListener;
import com.briberix.apps.sc.R;

import java.util.Calendar;

public class EditTimeDialog extends BaseDialog implements TimePicker.OnTimeChangedListener,
		ItemClickListener {

	private Calendar beginTime;
	private Calendar endTime;
	/**
	 * Date and time the widgets last showed; onItemClick and onTimeChanged combine them with the
	 * new input to rebuild the edited Calendar.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	private DatePickerView datePicker;
	private TimePicker timePicker;

	/**
	 * 3 edits the begin time and 4 the end time; package-visible so ProceedClickListener can pass
	 * it back to saveEntry.
	 */
	int operation;

	public EditTimeDialog(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Writes only the Calendar that matches operation and leaves the other time alone. It is
	 * called directly when there is no overlap, and from ProceedClickListener after the warning.
	 */
	final void saveEntry(Session entry, int operation) {

		RecordWriter writer = RecordWriter.getInstance(getContext());
		switch (operation) {
		case 3: // begin date and time
			writer.setBegin(entry, beginTime.getTimeInMillis());
			break;
		case 4: // end date and time
			writer.setEnd(entry, endTime.getTimeInMillis());
			break;
		default:
			throw new IllegalArgumentException("no proper operations!");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.alert_dialog_edit_time;
	}

	@Override
	public void setupView(View view) {
		datePicker = (DatePickerView) view.findViewById(R.id.date);
		timePicker = (TimePicker) view.findViewById(R.id.time);

		operation = getIntent().getIntExtra("extra_operation", 0);
		// Both Calendars start at the current time; a missing begin extra then gives 0, the epoch.
		beginTime = Calendar.getInstance();
		endTime = Calendar.getInstance();

		beginTime.setTimeInMillis(getIntent().getLongExtra("extra_begin_time", 0));
		long endMillis = getIntent().getLongExtra("extra_end_time", 0);
		// An end of 0 or less leaves endTime at the current time, which then acts as the upper
		// bound when the begin time is edited.
		if (endMillis > 0) {
			endTime.setTimeInMillis(endMillis);
		}
		Calendar editTime;
		switch(operation) {
		case 3: // begin date and time
			editTime = beginTime;
			break;
		case 4: // end date and time
			editTime = endTime;
			break;
		default:
			throw new IllegalArgumentException("no proper operations!");
		}
		// The fields start from the edited Calendar, so a later change to only the date or only
		// the time keeps the other part.
		year = editTime.get(Calendar.YEAR);
		month = editTime.get(Calendar.MONTH);
		day = editTime.get(Calendar.DAY_OF_MONTH);
		hour = editTime.get(Calendar.HOUR_OF_DAY);
		minute = editTime.get(Calendar.MINUTE);

		datePicker.setDate(year, month, day);
		// setHour and setMinute arrived in API 23 (M) and replace setCurrentHour and
		// setCurrentMinute, which older devices still need.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    timePicker.setHour(hour);
		    timePicker.setMinute(minute);
        }
        else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }

		// Listeners are attached after the starting values are set, so setting those values does
		// not run the clamping.
		datePicker.setOnDayTouchListener(this);
		timePicker.setOnTimeChangedListener(this);
	}

	@Override
	public void onItemClick(View v, int y, int m, int d, long millisecond) {
		int newYear, newMonth, newDay;
		switch(operation) {
		case 3: // begin date and time
			// begin time can only set before the end time
			beginTime.set(y, m, d);
			if (!beginTime.before(endTime)) {
				beginTime.setTimeInMillis(endTime.getTimeInMillis() - 1); // 1 ms before end time
				newYear = beginTime.get(Calendar.YEAR);
				newMonth = beginTime.get(Calendar.MONTH);
				newDay = beginTime.get(Calendar.DAY_OF_MONTH);
			}
			else {
				newYear = y;
				newMonth = m;
				newDay = d;
			}
			break;
		case 4: // end date and time
			// end time can only set after the begin time
			endTime.set(y, m, d);
			if (!endTime.after(beginTime)) {
				endTime.setTimeInMillis(beginTime.getTimeInMillis() + 1); // 1 ms after begin time
				newYear = endTime.get(Calendar.YEAR);
				newMonth = endTime.get(Calendar.MONTH);
				newDay = endTime.get(Calendar.DAY_OF_MONTH);
			}
			else {
				newYear = y;
				newMonth = m;
				newDay = d;
			}
			// also end time can not be later than now.
			Calendar now = Calendar.getInstance();
			// The limit at now is checked last, so it wins over the begin limit.
			if (endTime.after(now)) {
				endTime.setTimeInMillis(now.getTimeInMillis());
				newYear = endTime.get(Calendar.YEAR);
				newMonth = endTime.get(Calendar.MONTH);
				newDay = endTime.get(Calendar.DAY_OF_MONTH);
			}
			break;
		default:
			throw new IllegalArgumentException("no proper operations!");
		}
		// The date view is always rewritten, with either the tapped date or the clamped one.
		datePicker.setDate(newYear, newMonth, newDay);
		year = newYear;
		month = newMonth;
		day = newDay;
	}

	@Override
	public boolean doPositiveAction() {
		long id = getIntent().getLongExtra("extra_id", -1);
		// Without an id there is nothing to load, so the method returns true without writing
		// anything.
		if (id < 0) {
			return true;
		}
		RecordWriter writer = RecordWriter.getInstance(getContext());
		Session entry;
		try {
			// Only IllegalStateException is caught here; the edit is dropped and true is returned.
			entry = writer.getById(id);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			return true;
		}
		
		// Clearing focus makes the picker take in a value still being typed before it is read.
		timePicker.clearFocus();
		int newHour, newMinute;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    newHour = timePicker.getHour();
            newMinute = timePicker.getMinute();
        }
        else {
            newHour = timePicker.getCurrentHour();
            newMinute = timePicker.getCurrentMinute();
        }

		switch (operation) {
		case 3: // begin date and time
			// Seconds and milliseconds are zeroed here, unlike in onTimeChanged, so the saved time
			// falls on a whole minute unless a clamp moves it.
			beginTime.set(year, month, day, newHour, newMinute, 0);
			beginTime.set(Calendar.MILLISECOND, 0);
			if (!beginTime.before(endTime)) {
				beginTime.setTimeInMillis(endTime.getTimeInMillis() - 1); // 1 ms before end time
				hour = beginTime.get(Calendar.HOUR_OF_DAY);
				minute = beginTime.get(Calendar.MINUTE);
			}
			break;
		case 4: // end date and time
			endTime.set(year, month, day, newHour, newMinute, 0);
			endTime.set(Calendar.MILLISECOND, 0);
			if (!endTime.after(beginTime)) {
				endTime.setTimeInMillis(beginTime.getTimeInMillis() + 1); // 1 ms after begin time
				hour = endTime.get(Calendar.HOUR_OF_DAY);
				minute = endTime.get(Calendar.MINUTE);
			}
			// also end time can not be later than now.
			Calendar now = Calendar.getInstance();
			if (endTime.after(now)) {
				endTime.setTimeInMillis(now.getTimeInMillis());
				hour = endTime.get(Calendar.HOUR_OF_DAY);
				minute = endTime.get(Calendar.MINUTE);
			}
			break;
		default:
			throw new IllegalArgumentException("no proper operations!");
		}
		// Any clamped hour and minute are shown in the picker before the warning can appear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    timePicker.setHour(hour);
		    timePicker.setMinute(minute);
        }
        else {
		    timePicker.setCurrentHour(hour);
		    timePicker.setCurrentMinute(minute);
        }

		int overlap = writer.countOverlapping(beginTime.getTimeInMillis(), endTime.getTimeInMillis());
		// For example, a count of 2 means one other session shares part of the clamped range,
		// which brings up the warning.
		if (overlap <= 1) { // 1 = count of myself
			saveEntry(entry, operation);
			return true;
		}
		// The warning cannot be cancelled by tapping outside it: Cancel only closes it, while
		// Proceed saves and finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.overlap_warning).setCancelable(false)
				.setNegativeButton(android.R.string.cancel,
						new CancelClickListener(this))
				.setPositiveButton(R.string.proceed,
						new ProceedClickListener(this, entry));
		builder.create();
		builder.show();

		// Returning false keeps this dialog open behind the warning; ProceedClickListener finishes
		// the activity itself.
		return false;
	}

	@Override
	public void onTimeChanged(TimePicker tp, int newHour, int newMinute) {

		switch (operation) {
		case 3: // begin date and time
			// For example, when editing begin with end at 09:30, choosing 10:00 clamps begin to
			// 09:29:59.999, and the picker is pushed back to 09:29.
			beginTime.set(year, month, day, newHour, newMinute, 0);
			if (!beginTime.before(endTime)) {
				beginTime.setTimeInMillis(endTime.getTimeInMillis() - 1);
				newHour = beginTime.get(Calendar.HOUR_OF_DAY);
				newMinute = beginTime.get(Calendar.MINUTE);
			}
			break;
		case 4: // end date and time
			endTime.set(year, month, day, newHour, newMinute, 0);
			if (!endTime.after(beginTime)) {
				endTime.setTimeInMillis(beginTime.getTimeInMillis() + 1);
				newHour = endTime.get(Calendar.HOUR_OF_DAY);
				newMinute = endTime.get(Calendar.MINUTE);
			}
			// also end time can not be later than now.
			Calendar now = Calendar.getInstance();
			if (endTime.after(now)) {
				endTime.setTimeInMillis(now.getTimeInMillis());
				newHour = endTime.get(Calendar.HOUR_OF_DAY);
				newMinute = endTime.get(Calendar.MINUTE);
			}
			break;
		default:
			throw new IllegalArgumentException("no proper operations!");
		}
		// Writing the hour fires this method again with the picker's old minute, which rewrites
		// the fields, so the clamped values are written from the locals; this check ends the
		// recursion.
		if (hour != newHour || minute != newMinute) { // push the clamped time back to the picker
			hour = newHour;
			minute = newMinute;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        timePicker.setHour(newHour);
                timePicker.setMinute(newMinute);
            }
            else {
                timePicker.setCurrentHour(newHour);
                timePicker.setCurrentMinute(newMinute);
            }
        }
	}
}
