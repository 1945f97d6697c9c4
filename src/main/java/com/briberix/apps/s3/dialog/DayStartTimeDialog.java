/*
 * Edits the hour and minute at which the app's day starts. setupView loads the stored DayStart
 * from AppPrefs into a TimePicker. The positive action reads the picker, saves a new DayStart and
 * sends a local broadcast with action local.action.RESTART. Both steps use the hour and minute
 * methods from API 23 and the current-hour methods below it.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TimePicker;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.sc.R;

public class DayStartTimeDialog extends BaseDialog {
    private TimePicker timePicker;

    public DayStartTimeDialog(Context context, Intent intent) {
        super(context, intent);
    }

    private void notifyRestart() {
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent("local.action.RESTART"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_change_day_start_time;
    }

    @Override
    public void setupView(View rootView) {
        DayStart dayStart = AppPrefs.getInstance(this.getContext()).getDayStart();
        this.timePicker = (TimePicker) rootView.findViewById(R.id.day_start_time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.timePicker.setHour(dayStart.getHour());
            this.timePicker.setMinute(dayStart.getMinute());
        } else {
            this.timePicker.setCurrentHour(dayStart.getHour());
            this.timePicker.setCurrentMinute(dayStart.getMinute());
        }
    }

    @Override
    public boolean doPositiveAction() {
        // Clearing focus first commits a value still being typed into the picker before it is
        // read.
        this.timePicker.clearFocus();
        int hour;
        int minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = this.timePicker.getHour();
            minute = this.timePicker.getMinute();
        } else {
            hour = this.timePicker.getCurrentHour();
            minute = this.timePicker.getCurrentMinute();
        }

        DayStart dayStart = new DayStart(hour, minute);
        AppPrefs.getInstance(this.getContext()).setDayStart(dayStart);
        // The broadcast goes out only after the new day start has been saved.
        this.notifyRestart();
        return true;
    }
}
