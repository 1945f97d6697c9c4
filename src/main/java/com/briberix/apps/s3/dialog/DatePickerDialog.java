/*
 * Shows a date picker preset from extra_millisecond, or the current time when that extra is
 * missing, and returns the tapped date to the calling activity. setupView registers the dialog as
 * the picker's tap listener, and onItemClick writes the result and closes.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.s3.widget.ItemClickListener;
import com.briberix.apps.sc.R;

public class DatePickerDialog extends BaseDialog implements ItemClickListener {
    public DatePickerDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_date_pick;
    }

    @Override
    public void setupView(View rootView) {
        DatePickerView datePickerView = (DatePickerView) rootView.findViewById(R.id.date_picker);
        // The dialog itself receives day taps through onItemClick.
        datePickerView.setOnDayTouchListener(this);
        datePickerView.setMillis(this.getIntent().getLongExtra("extra_millisecond", System.currentTimeMillis()));
    }

    @Override
    public void onItemClick(View view, int year, int month, int date, long millisecond) {
        // A tap returns the picked date in the same intent with RESULT_OK and closes at once.
        // extra_millisecond is overwritten with the picked value.
        this.getIntent().putExtra("extra_year", year);
        this.getIntent().putExtra("extra_month", month);
        this.getIntent().putExtra("extra_date", date);
        this.getIntent().putExtra("extra_millisecond", millisecond);
        ((Activity) this.getContext()).setResult(Activity.RESULT_OK, this.getIntent());
        this.closeActivity();
    }
}
