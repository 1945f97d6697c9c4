/*
 * Shows a confirmation message and, on the positive action, asks TaskManager to reset the level
 * goal of the task named by the "extra_id" extra.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

public class DeleteGoalDialog extends BaseDialog {

	public DeleteGoalDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		TextView messageText = (TextView) rootView.findViewById(R.id.message);
		messageText.setText(R.string.delete_level_goal_dialog);
	}

	@Override
	public boolean doPositiveAction() {
		// A missing extra gives 0, which is passed on unchanged.
		long taskId = getIntent().getLongExtra("extra_id", 0L);
		
		TaskManager manager = TaskManager.getInstance(getContext());
		manager.resetLevelGoal(taskId);
		return true;
	}
}
