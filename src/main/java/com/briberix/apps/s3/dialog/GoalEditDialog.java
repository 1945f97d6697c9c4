/*
 * Sets or clears one of three per-task durations: the day goal, the level goal or the alarm cycle.
 * The extra_operation extra picks both the duration and the mode. Codes 7, 8 and 9 create a value
 * with a default and hide the delete button. Codes 10, 11 and 12 edit the task's current value and
 * show that button. setupView stores the code, and doPositiveAction and doNeutralAction switch on
 * it again to call the matching TaskManager setter or reset.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.widget.DisplayMode;
import com.briberix.apps.s3.widget.GoalPickerView;
import com.briberix.apps.sc.R;

public class GoalEditDialog extends BaseDialog {

    private GoalPickerView goalPicker;

    /**
     * Operation code kept from setupView for the action handlers.
     */
    private int operation;

    private long taskId;

    public GoalEditDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_edit_goal;
    }

    @Override
    public void setupView(View view) {
        taskId = getIntent().getLongExtra("extra_id", 0L);
        if (taskId < 0) {
            closeActivity();
            return;
        }

        operation = getIntent().getIntExtra("extra_operation", 0);
        if (operation < 0) {
            closeActivity();
            return;
        }

        Task task;
        try {
            // The task is read only for its current values in cases 10 to 12, but a lookup failure
            // closes the dialog for every operation.
            task = TaskStore.getInstance(getContext()).getTask(taskId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            closeActivity();
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        Button delete = (Button) view.findViewById(R.id.delete);
        goalPicker = (GoalPickerView) view.findViewById(R.id.goal_picker);

        switch (operation) {

            case 7: // new day goal
                title.setText(R.string.day_goal);
                delete.setVisibility(View.INVISIBLE);
                // New values start at one hour for a day goal or an alarm, and at ten hours for a
                // level goal: 10 × 3,600,000 = 36,000,000 ms.
                goalPicker.setGoal(DisplayMode.DAY, DateUtils.HOUR_IN_MILLIS);
                break;
            case 8: // new level goal
                title.setText(R.string.level_goal);
                delete.setVisibility(View.INVISIBLE);
                goalPicker.setGoal(DisplayMode.LEVEL, 10 * DateUtils.HOUR_IN_MILLIS);
                break;
            case 9: // new alarm
                title.setText(R.string.alarm);
                delete.setVisibility(View.INVISIBLE);
                goalPicker.setGoal(DisplayMode.DAY, DateUtils.HOUR_IN_MILLIS);
                break;
            case 10: // existing day goal
                title.setText(R.string.day_goal);
                delete.setVisibility(View.VISIBLE);
                goalPicker.setGoal(DisplayMode.DAY, task.getDayGoal());
                break;
            case 11: // existing level goal
                title.setText(R.string.level_goal);
                delete.setVisibility(View.VISIBLE);
                goalPicker.setGoal(DisplayMode.LEVEL, task.getLevelGoal());
                break;
            case 12: // existing alarm
                title.setText(R.string.alarm);
                delete.setVisibility(View.VISIBLE);
                goalPicker.setGoal(DisplayMode.DAY, task.getAlarmCycle());
                break;
            default:
                // Any other code, including 0 when the extra is missing, throws.
                throw new IllegalArgumentException("no proper operations!");
        }
    }

    @Override
    public boolean doNeutralAction() {
        TaskManager taskManager = TaskManager.getInstance(getContext());

        // Only the editing codes have something to reset; the create codes 7 to 9 throw here.
        switch (operation) {
            case 10:
                taskManager.resetDayGoal(taskId);
                break;

            case 11:
                taskManager.resetLevelGoal(taskId);
                break;

            case 12:
                taskManager.resetAlarmCycle(taskId);
                break;

            default:
                throw new IllegalArgumentException("no proper operations!");
        }

        return true;
    }

    @Override
    public boolean doPositiveAction() {
        TaskManager taskManager = TaskManager.getInstance(getContext());

        // The create and edit codes for the same duration share one setter, so both save the
        // picker's current value in milliseconds.
        switch (operation) {
            case 7:
            case 10:
                taskManager.setDayGoal(taskId, goalPicker.getGoalMillis());
                break;

            case 8:
            case 11:
                taskManager.setLevelGoal(taskId, goalPicker.getGoalMillis());
                break;

            case 9:
            case 12:
                taskManager.setAlarmCycle(taskId, goalPicker.getGoalMillis());
                break;

            default:
                throw new IllegalArgumentException("no proper operations!");
        }

        return true;
    }

}
