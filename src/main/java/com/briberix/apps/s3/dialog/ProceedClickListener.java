/*
 * Handles the Proceed button of the overlap warning: it saves the edited time through the stored
 * EditTimeDialog using that dialog's current operation, then finishes the activity.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.briberix.apps.s3.data.Session;

class ProceedClickListener implements DialogInterface.OnClickListener {

	final EditTimeDialog dialog;
	final Session entry;

	ProceedClickListener(EditTimeDialog d, Session entry) {
		dialog = d;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// this. is needed because the parameter named dialog shadows the field.
		this.dialog.saveEntry(entry, this.dialog.operation);
		((Activity) this.dialog.getContext()).finish();
	}
}
