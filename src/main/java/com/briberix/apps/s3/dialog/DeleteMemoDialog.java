/*
 * On confirmation, passes the "extra_id" extra, or 0 when it is absent, to RecordWriter.clearMemo;
 * setupView only sets the confirmation text.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

public class DeleteMemoDialog extends BaseDialog {

	public DeleteMemoDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		TextView messageText = (TextView) rootView.findViewById(R.id.message);
		messageText.setText(R.string.delete_memo_dialog);
	}

	@Override
	public boolean doPositiveAction() {
		// Here the id names a session, read from the same key the other delete dialogs use.
		long sessionId = getIntent().getLongExtra("extra_id", 0L);
		
		RecordWriter writer = RecordWriter.getInstance(getContext());
		writer.clearMemo(sessionId);
		return true;
	}
}
