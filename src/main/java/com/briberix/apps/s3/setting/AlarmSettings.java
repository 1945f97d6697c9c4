/*
 * Drives the alarm section of the settings screen: a switch row that turns the alarm on or off,
 * plus ringtone and vibration rows whose summaries come from their option singletons and whose
 * state follows the switch. The constructor looks up the shared preference and option objects,
 * finds the rows, registers this object as their click listener and sets the section title. The
 * rows are filled only when refresh is called. Toggling writes the preference, reschedules the
 * next alarm, broadcasts a local reload and refreshes; the other two rows open a DialogActivity
 * chosen by an extra id.
 */
package com.briberix.apps.s3.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.sc.R;

public class AlarmSettings extends SettingItemBinder implements View.OnClickListener {
    private View alarmSection;
    private View enableAlarmView;
    private View ringtoneView;
    private View vibrationView;

    private AppPrefs preferences;
    private VibrationSettings vibrationSetting;
    private RingtoneSettings ringtoneSetting;

    /**
     * Snapshot of the alarm preference taken by updateViews so all three rows are bound with the
     * same on/off state; it is not re-read between refresh calls.
     */
    boolean alarmOn;

    public AlarmSettings(Context context) {
        super(context);
        initSettings();
        bindViews();
        showTitle();
    }

    private void initSettings() {
        preferences = AppPrefs.getInstance(getContext());
        vibrationSetting = VibrationSettings.getInstance(getContext());
        ringtoneSetting = RingtoneSettings.getInstance(getContext());
    }

    private void bindViews() {
        Activity activity = getActivity();

        alarmSection = activity.findViewById(R.id.alarm);
        enableAlarmView = alarmSection.findViewById(R.id.enable_alarm);
        enableAlarmView.setOnClickListener(this);
        ringtoneView = alarmSection.findViewById(R.id.alarm_ringtone);
        ringtoneView.setOnClickListener(this);
        vibrationView = alarmSection.findViewById(R.id.vibration);
        vibrationView.setOnClickListener(this);
    }

    private void showTitle() {
        bindSection(alarmSection, R.string.alarm);
    }

    private void updateViews() {
        alarmOn = isAlarmOn();
        showEnableAlarm();
        showRingtone();
        showVibration();
    }

    private boolean isAlarmOn() {
        return preferences.isAlarmEnabled();
    }

    private void showEnableAlarm() {
        bindSwitchItem(enableAlarmView, R.string.enable_alarm, alarmOn);
    }

    private void showRingtone() {
        String summary = ringtoneSetting.getSelectedTitle();
        bindTextItemWithState(ringtoneView, R.string.alarm_ringtone,
                summary, alarmOn);
    }

    private void showVibration() {
        String summary = vibrationSetting.getSelectedTitle();
        bindTextItemWithState(vibrationView, R.string.vibration, summary, alarmOn);
    }

    private void toggleAlarm() {
        // Reads the preference fresh rather than the cached alarmOn, so the flip is right even if
        // refresh has not run since the last change.
        preferences.setAlarmEnabled(!isAlarmOn());
        // Rescheduling comes after the write so scheduleNext sees the new enabled flag.
        reloadAlarm();

        reloadView();
    }

    private void reloadAlarm() {
        AlarmScheduler
                .getInstance(getContext())
                .scheduleNext();
    }

    private void reloadView() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for the
        // same action string get it.
        Intent intent = new Intent("local.action.RELOAD");
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(intent);
    }

    private void openRingtoneDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        // The ringtone and vibration rows differ only in this id, which is what DialogActivity
        // receives to tell the two requests apart.
        intent.putExtra("extra_dialog_id", 27);
        getActivity().startActivity(intent);
    }

    private void openVibrationDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 26);
        getActivity().startActivity(intent);
    }

    public void refresh() {
        updateViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enable_alarm:
                toggleAlarm();
                // Rebinds this section at once from the new preference value, on top of the
                // broadcast sent by toggleAlarm.
                refresh();
                break;

            case R.id.alarm_ringtone:
                openRingtoneDialog();
                break;

            case R.id.vibration:
                openVibrationDialog();
                break;

            default:
                // Only the three rows registered in bindViews use this listener, so any other view
                // arriving here throws.
                throw new IllegalArgumentException("no OnClick handler for the view: " + view);
        }
    }
}
