/*
 * On confirmation, passes the "extra_id" extra to TaskManager.deleteTask; setupView only sets the
 * confirmation text.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.sc.R;

public class DeleteTaskDialog extends BaseDialog {

	public DeleteTaskDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		TextView messageText = (TextView) rootView.findViewById(R.id.message);
		messageText.setText(R.string.delete_task_dialog);
	}

	@Override
	public boolean doPositiveAction() {
		// A missing extra yields 0, passed to deleteTask as is.
		long taskId = getIntent().getLongExtra("extra_id", 0L);
		
		TaskManager manager = TaskManager.getInstance(getContext());
		manager.deleteTask(taskId);
		return true;
	}
}
