/*
 * Runs the basic section of the settings screen, with rows for status bar notifications, auto
 * fullscreen, holiday country and first day of the week. Each row shows a summary string taken
 * from its own setting singleton. When tapped, a row starts DialogActivity with an extra id that
 * picks the matching dialog. The constructor fetches the singletons, finds the rows inside the
 * section view, registers this object as their click listener and sets the section title.
 * Summaries appear only after refresh is called, and refresh has to run again after a value
 * changes for the row to show it.
 */
package com.briberix.apps.s3.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.sc.R;

public class BasicSettings extends SettingItemBinder
implements View.OnClickListener {
    private View basicView;
    private View notificationsView;
    private View autoFullscreenView;
    private View holidayView;
    private View firstDayOfWeekView;

    private NotificationSetting notificationSetting;
    /**
     * The auto fullscreen row reads its summary from this RecordingSetting instance.
     */
    private RecordingSetting fullscreenSetting;
    private HolidayCountrySetting holidaySetting;
    private WeekStartSetting weekStartSetting;

    public BasicSettings(Context context) {
        super(context);
        initSettings();
        bindViews();
        showTitle();
    }

    /**
     * Must run before any refresh, since every show method dereferences these fields.
     */
    private void initSettings() {
        notificationSetting = NotificationSetting.getInstance(getContext());
        fullscreenSetting = RecordingSetting.getInstance(getContext());
        holidaySetting = HolidayCountrySetting.getInstance(getContext());
        weekStartSetting = WeekStartSetting.getInstance(getContext());
    }

    private void bindViews() {
        Activity activity = getActivity();

        // The rows are searched for inside this section view, so the section must already be in
        // the activity's layout; if it is not, basicView is null and the next line throws.
        basicView = activity.findViewById(R.id.basic);
        notificationsView = basicView.findViewById(R.id.notifications);
        notificationsView.setOnClickListener(this);
        autoFullscreenView = basicView.findViewById(R.id.auto_fullscreen);
        autoFullscreenView.setOnClickListener(this);
        holidayView = basicView.findViewById(R.id.holiday);
        holidayView.setOnClickListener(this);
        firstDayOfWeekView = basicView.findViewById(R.id.first_day_of_week);
        firstDayOfWeekView.setOnClickListener(this);
    }

    private void showTitle() {
        bindSection(basicView, R.string.basic);
    }

    private void updateViews() {
        showNotifications();
        showAutoFullscreen();
        showHoliday();
        showFirstDayOfWeek();
    }

    private void showNotifications() {
        String summary = notificationSetting.getModeName();
        bindTextItem(notificationsView, R.string.statusbar_notification, summary);
    }

    private void showAutoFullscreen() {
        String summary = fullscreenSetting.getSummary();
        bindTextItem(autoFullscreenView, R.string.auto_fullscreen, summary);
    }

    private void showHoliday() {
        String summary = holidaySetting.getCountryName();
        bindTextItem(holidayView, R.string.holiday, summary);
    }

    private void showFirstDayOfWeek() {
        String summary = weekStartSetting.getStartDayName();
        bindTextItem(firstDayOfWeekView, R.string.first_day_of_week, summary);
    }

    private void openNotificationsDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        // The four open methods differ only in this id, the single value DialogActivity receives
        // to tell the requests apart, so the ids must stay distinct.
        intent.putExtra("extra_dialog_id", 20);
        getActivity().startActivity(intent);
    }

    private void openAutoFullscreenDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 21);
        getActivity().startActivity(intent);
    }

    private void openHolidayDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 22);
        getActivity().startActivity(intent);
    }

    private void openFirstDayOfWeekDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 23);
        getActivity().startActivity(intent);
    }

    /**
     * Re-reads all four settings and rebinds the rows; call it after construction and whenever a
     * value may have changed.
     */
    public void refresh() {
        updateViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notifications:
                openNotificationsDialog();
                break;

            case R.id.auto_fullscreen:
                openAutoFullscreenDialog();
                break;

            case R.id.holiday:
                openHolidayDialog();
                break;

            case R.id.first_day_of_week:
                openFirstDayOfWeekDialog();
                break;

            default:
                // Reached only when this listener is attached to a view other than the four rows
                // bound in bindViews.
                throw new IllegalArgumentException("no OnClick handler for the view: " + view);
        }
    }
}
