/*
 * Deletes stored data according to the user's radio choices. Either everything goes, with category
 * names reset and all groups deleted, or only records go, for the whole history or for a chosen
 * date range. The range starts from the earliest and last stored sessions. Each bound can be
 * changed through a date picker opened via DialogActivity, whose result comes back in
 * onActivityResult under request code 2 for begin or 3 for end. setupView must run first, because
 * it computes the dates and binds every view the handlers use. A local restart broadcast follows
 * only when the deletion reports more than zero.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.sc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InitDataDialog extends BaseDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private RadioButton allDataRadio;
    private RadioButton onlyDataRadio;
    private RadioButton entirePeriodRadio;
    private RadioButton selectedPeriodRadio;
    private Button beginButton;
    private Button endButton;
    private View tiltView;
    /**
     * Always held at 00:00:00.000 of its day.
     */
    private Calendar beginDate;
    /**
     * Always held at 23:59:59.999 of its day.
     */
    private Calendar endDate;
    private View rootView;

    public InitDataDialog(Context context, Intent intent) {
        super(context, intent);
    }

    private void openDatePicker(int requestCode, long millis) {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        // The picked time comes back under the same extra_millisecond key and is read in
        // onActivityResult.
        intent.putExtra("extra_dialog_id", 1);
        intent.putExtra("extra_millisecond", millis);
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    private void applyBeginPicked(Intent intent) {
        // A result without the extra falls back to the current time.
        long timeInMillis = intent.getLongExtra("extra_millisecond",
                System.currentTimeMillis());
        beginDate.setTimeInMillis(timeInMillis);
        clearTime(beginDate);
        // Pushes end forward when needed: with end at 23:59:59.999 on day 5 and begin picked on
        // day 7, end becomes 23:59:59.999 on day 7.
        if (beginDate.after(endDate)) {
            endDate.setTime(beginDate.getTime());
            endDate.add(Calendar.DATE, 1);
            endDate.add(Calendar.MILLISECOND, -1);
        }
    }

    private void applyEndPicked(Intent intent) {
        long timeInMillis = intent.getLongExtra("extra_millisecond",
                System.currentTimeMillis());
        endDate.setTimeInMillis(timeInMillis);
        clearTime(endDate);
        // Adding one day and then subtracting one millisecond turns midnight into 23:59:59.999 of
        // the picked day.
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);
        // If end now precedes begin, begin drops to midnight of end's day, leaving a one-day
        // range.
        if (endDate.before(beginDate)) {
            beginDate.setTime(endDate.getTime());
            clearTime(beginDate);
        }
    }

    // Moves the calendar back to midnight of its day.
    private void clearTime(Calendar calendar) {
        // Each step subtracts that field's current value: 14:25:30.500 goes to 00:25:30.500, then
        // 00:00:30.500, 00:00:00.500 and 00:00:00.000.
        calendar.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
        calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Begin defaults to today, or to the earliest session's start. End defaults to today, or to the
     * last session's end when that end is nonzero. The range runs from begin 00:00:00.000 through
     * end 23:59:59.999.
     */
    private void initDates() {
        beginDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        RecordManager manager = RecordManager.getInstance(getContext());
        Session session = manager.getEarliest();
        if (session != null) {
            beginDate.setTimeInMillis(session.getBegin());
        }
        clearTime(beginDate);
        session = manager.getLast();
        if (session != null && session.getEnd() != 0L) {
            endDate.setTimeInMillis(session.getEnd());
        }
        clearTime(endDate);
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);
    }

    private void bindViews() {
        bindRadios();
        bindButtons();
        bindTilt();
    }

    private void bindRadios() {
        allDataRadio = (RadioButton) rootView
                .findViewById(R.id.all_data_and_category);
        allDataRadio.setOnCheckedChangeListener(this);
        onlyDataRadio = (RadioButton) rootView.findViewById(R.id.only_data);
        onlyDataRadio.setOnCheckedChangeListener(this);
        entirePeriodRadio = (RadioButton) rootView
                .findViewById(R.id.entire_period);
        entirePeriodRadio.setOnCheckedChangeListener(this);
        selectedPeriodRadio = (RadioButton) rootView
                .findViewById(R.id.selected_period);
        selectedPeriodRadio.setOnCheckedChangeListener(this);
    }

    private void bindButtons() {
        beginButton = (Button) rootView.findViewById(R.id.begin);
        beginButton.setOnClickListener(this);
        endButton = (Button) rootView.findViewById(R.id.end);
        endButton.setOnClickListener(this);
        // The labels read beginDate and endDate, so initDates must have run first.
        updateDateLabels();
    }

    private void updateDateLabels() {
        // Fixed yyyy-MM-dd pattern with Locale.US, so the digits do not vary with the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        beginButton.setText(format.format(beginDate.getTime()));
        endButton.setText(format.format(endDate.getTime()));
    }

    private void bindTilt() {
        tiltView = rootView.findViewById(R.id.tilt);
    }

    private void applySelection() {
        // The records-only branch is taken whenever the all-data radio is unchecked.
        int recordsDeleted = allDataRadio.isChecked() ? deleteAll() : deleteRecords();
        if (recordsDeleted > 0)
            restartApp();
    }

    private int deleteAll() {
        // Names are reset first; the returned count comes from GroupManager.deleteAll alone, so
        // the name reset does not count toward the restart.
        CategoryManager.getInstance(getContext()).resetNames();
        return GroupManager.getInstance(getContext()).deleteAll();
    }

    private int deleteRecords() {
        return entirePeriodRadio.isChecked() ? clearAllRecords() : deleteRecordsInPeriod();
    }

    private void restartApp() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("local.action.RESTART"));
    }

    private int clearAllRecords() {
        RecordWriter writer = RecordWriter.getInstance(getContext());
        return writer.clearAll();
    }

    private int deleteRecordsInPeriod() {
        RecordWriter writer = RecordWriter.getInstance(getContext());
        long begin = beginDate.getTimeInMillis();
        // The bounds are begin's midnight and end's last millisecond, so whole days are covered.
        long end = endDate.getTimeInMillis();
        return writer.clearBetween(begin, end);
    }

    private void disablePeriodInputs() {
        // All-data and only-data are paired by hand: this clears the other radio and disables the
        // period choices, both date buttons and the tilt view.
        onlyDataRadio.setChecked(false);
        entirePeriodRadio.setEnabled(false);
        selectedPeriodRadio.setEnabled(false);
        beginButton.setEnabled(false);
        tiltView.setEnabled(false);
        endButton.setEnabled(false);
    }

    private void enablePeriodInputs() {
        // Clears the all-data radio and re-enables every period input.
        allDataRadio.setChecked(false);
        entirePeriodRadio.setEnabled(true);
        selectedPeriodRadio.setEnabled(true);
        beginButton.setEnabled(true);
        tiltView.setEnabled(true);
        endButton.setEnabled(true);
    }

    private void uncheckSelectedPeriod() {
        selectedPeriodRadio.setChecked(false);
    }

    private void uncheckEntirePeriod() {
        entirePeriodRadio.setChecked(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_init_data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing. Unknown request codes throw.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                default:
                    throw new IllegalArgumentException(
                            "NO HANDLERS FOR THE REQUEST CODE: " + requestCode);

                case 2:
                    // Both labels are refreshed because either apply method may also move the
                    // other bound.
                    applyBeginPicked(data);
                    updateDateLabels();
                    break;

                case 3:
                    applyEndPicked(data);
                    updateDateLabels();
                    break;
            }
    }

    private void checkSelectedPeriod() {
        selectedPeriodRadio.setChecked(true);
    }

    @Override
    public void setupView(View view) {
        rootView = view;
        initDates();
        bindViews();
    }

    @Override
    public boolean doPositiveAction() {
        applySelection();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are ignored, so the setChecked(false) calls these handlers make do not
        // re-enter the switch.
        if (isChecked)
            switch (buttonView.getId()) {
                default:
                    // Every radio wired in bindRadios has a case, so any other view id fails here.
                    throw new IllegalArgumentException(
                            "NO onCheckedChanged HANDLERS FOR " + buttonView);

                case R.id.all_data_and_category:
                    disablePeriodInputs();
                    break;

                case R.id.only_data:
                    enablePeriodInputs();
                    break;

                case R.id.entire_period:
                    // Entire period and selected period are kept exclusive by clearing the other
                    // radio.
                    uncheckSelectedPeriod();
                    break;

                case R.id.selected_period:
                    uncheckEntirePeriod();
                    break;
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                throw new IllegalArgumentException("NO onClick HANDLERS FOR "
                        + view);

            case R.id.begin:
                // Touching a date button also selects the chosen-period mode, which unchecks
                // entire period through onCheckedChanged.
                checkSelectedPeriod();
                // Request code 2 sends the result to applyBeginPicked, and the picker starts at
                // the current begin.
                openDatePicker(2, beginDate.getTimeInMillis());
                break;

            case R.id.end:
                checkSelectedPeriod();
                openDatePicker(3, endDate.getTimeInMillis());
                break;
        }
    }

}
