/*
 * On confirmation, passes the "extra_id" extra to RecordWriter.deleteRecord; setupView only sets
 * the confirmation text.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

public class DeleteRecordDialog extends BaseDialog {

	public DeleteRecordDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		TextView messageText = (TextView) rootView.findViewById(R.id.message);
		messageText.setText(R.string.delete_record);
	}

	@Override
	public boolean doPositiveAction() {
		// A missing extra yields 0, passed to deleteRecord as is.
		long recordId = getIntent().getLongExtra("extra_id", 0L);
		
		RecordWriter writer = RecordWriter.getInstance(getContext());
		writer.deleteRecord(recordId);
		return true;
	}
}
