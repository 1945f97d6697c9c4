/*
 * Asks for confirmation and, on the positive action, resets the day goal for the id in extra_id.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

public class DeleteDayGoalDialog extends BaseDialog {
    public DeleteDayGoalDialog(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void setupView(View rootView) {
        ((TextView) rootView.findViewById(R.id.message)).setText(R.string.delete_day_goal_dialog);
    }

    @Override
    public boolean doPositiveAction() {
        // A missing extra yields id 0, which is passed on as is.
        long id = this.getIntent().getLongExtra("extra_id", 0);
        TaskManager.getInstance(this.getContext()).resetDayGoal(id);
        return true;
    }
}
