/*
 * Asks for confirmation, then deletes through the content resolver the DbTables.DdayColumns row
 * whose _id matches the "extra_id" extra.
 */
package com.briberix.apps.s3.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

public class DdayDeleteDialog extends BaseDialog {

	private long eventId;
	
	public DdayDeleteDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		// The -1 fallback marks a missing id; the message is set only for ids of 0 or more.
		eventId = getIntent().getLongExtra("extra_id", -1);
		if (eventId >= 0) {
			TextView messageText = (TextView) rootView.findViewById(R.id.message);
			messageText.setText(R.string.delete_dday);
		}
	}

	@Override
	public boolean doPositiveAction() {
		final ContentResolver resolver = getContext().getContentResolver();
		final Uri uri = DbTables.DdayColumns.CONTENT_URI;
		// The id is bound to the ? placeholder rather than joined into the string.
		final String selection = "_id == ?";
		final String[] selectionArgs = {String.valueOf(eventId)};
		
		resolver.delete(uri, selection, selectionArgs);
		return true;
	}
}
