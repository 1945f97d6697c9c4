/*
 * Shows a confirmation message and, on the positive action, deletes the group whose id is in the
 * "extra_id" extra through GroupManager.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.sc.R;

public class DeleteGroupDialog extends BaseDialog {

	public DeleteGroupDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		TextView messageText = (TextView) rootView.findViewById(R.id.message);
		messageText.setText(R.string.delete_group_dialog);
	}

	@Override
	public boolean doPositiveAction() {
		// A missing "extra_id" falls back to 0, and that value is passed to delete unchanged.
		long groupId = getIntent().getLongExtra("extra_id", 0L);
		
		GroupManager manager = GroupManager.getInstance(getContext());
		// The delete runs only on confirmation; setupView does nothing but set the message text.
		manager.delete(groupId);
		return true;
	}
}
