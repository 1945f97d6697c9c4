/*
 * Edits or deletes an existing d-day row, named by the extra_id intent extra. setupView reads the
 * row's title and date into the text field and the picker, and onItemClick tracks later date
 * changes. doPositiveAction writes the title and date back with an update on that id.
 * doNeutralAction deletes the row.
 */
package com.briberix.apps.s3.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briberix.apps.s3.data.db.DbTables.DdayColumns;
import com.briberix.apps.s3.widget.DatePickerView;
import com.briberix.apps.s3.widget.ItemClickListener;
import com.briberix.apps.sc.R;

public class DdayEditDialog extends BaseDialog implements ItemClickListener {

    private EditText titleEdit;

    /**
     * Row id taken from the intent; both the update and the delete match on it.
     */
    private long dayId;

    private int year;

    private int month;

    private int day;

    public DdayEditDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_dday;
    }

    @Override
    public void setupView(View root) {
        dayId = getIntent().getLongExtra("extra_id", -1L);
        // Without an id there is nothing to edit, so the activity closes.
        if (dayId < 0) {
            closeActivity();
            return;
        }

        DatePickerView datePicker = (DatePickerView) root.findViewById(R.id.date);
        titleEdit = (EditText) root.findViewById(R.id.title);

        ContentResolver resolver = getContext().getContentResolver();

        // A null projection returns every column; only the title and date columns are read.
        Cursor cursor = resolver.query(
                DdayColumns.CONTENT_URI,
                null,
                "_id == ?",
                new String[]{String.valueOf(dayId)},
                null);

        if (cursor != null) {
            // If no row has this id, the dialog stays open with empty fields and no date listener
            // attached.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("d_title"));
                // Year, month and day are read as stored, in the same form DdayCreateDialog writes
                // them.
                year = cursor.getInt(cursor.getColumnIndex("d_year"));
                month = cursor.getInt(cursor.getColumnIndex("d_month"));
                day = cursor.getInt(cursor.getColumnIndex("d_day"));

                titleEdit.setText(title);
                datePicker.setDate(year, month, day);
                datePicker.setOnDayTouchListener(this);
            }

            cursor.close();
        }
    }

    @Override
    public void onItemClick(View view, int year, int month, int day, long millisecond) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean doNeutralAction() {
        // Deletes only the row whose _id equals dayId.
        getContext().getContentResolver().delete(
                DdayColumns.CONTENT_URI,
                "_id == ?",
                new String[] { String.valueOf(dayId) }
        );
        return true;
    }

    @Override
    public boolean doPositiveAction() {
        ContentValues values = new ContentValues();

        // As on creation, an empty title is replaced by the hint text.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            values.put("d_title", titleEdit.getHint().toString());
        } else {
            values.put("d_title", titleEdit.getText().toString());
        }

        values.put("d_year", year);
        values.put("d_month", month);
        values.put("d_day", day);

        getContext().getContentResolver().update(
                DdayColumns.CONTENT_URI,
                values,
                "_id == ?",
                new String[]{String.valueOf(dayId)}
        );

        return true;
    }
}
