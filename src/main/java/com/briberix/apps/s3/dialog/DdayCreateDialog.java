/*
 * Creates a new d-day row with a title and a date. setupView starts the date fields at the
 * extra_millisecond intent extra, or at the current time when it is absent. onItemClick replaces
 * them whenever the picker reports a tapped day. doPositiveAction inserts the title, year, month
 * and day through the content resolver.
 */
package com.briberix.apps.s3.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briberix.apps.s3.data.db.DbTables.DdayColumns;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.s3.widget.ItemClickListener;
import com.briberix.apps.sc.R;

import java.util.Calendar;

public class DdayCreateDialog extends BaseDialog implements ItemClickListener {

    private EditText titleEdit;

    private int year;

    private int month;

    private int day;

    public DdayCreateDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_dday;
    }

    @Override
    public void setupView(View root) {
        DatePickerView datePicker = (DatePickerView) root.findViewById(R.id.date);
        titleEdit = (EditText) root.findViewById(R.id.title);

        View delete = root.findViewById(R.id.delete);
        // There is nothing to delete yet, so the delete button is hidden while keeping its layout
        // space.
        delete.setVisibility(View.INVISIBLE);

        // The saved fields start at the date the picker shows and change only through onItemClick.
        Calendar today = Calendar.getInstance();
        long millisecond = getIntent().getLongExtra("extra_millisecond", today.getTimeInMillis());
        today.setTimeInMillis(millisecond);
        year = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0; values from the picker are
        // stored exactly as they arrive.
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DATE);

        datePicker.setMillis(millisecond);
        datePicker.setOnDayTouchListener(this);
    }

    @Override
    public void onItemClick(View view, int year, int month, int day, long millisecond) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean doPositiveAction() {
        ContentValues values = new ContentValues();

        // An empty title falls back to the field's hint text.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            values.put("d_title", titleEdit.getHint().toString());
        } else {
            values.put("d_title", titleEdit.getText().toString());
        }

        values.put("d_year", year);
        values.put("d_month", month);
        values.put("d_day", day);

        getContext().getContentResolver().insert(DdayColumns.CONTENT_URI, values);
        return true;
    }
}
