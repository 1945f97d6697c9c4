/*
 * Handles the Cancel button of the overlap warning; because the parameter shadows the field, only
 * the clicked warning dialog is cancelled and nothing is saved.
 */
package com.briberix.apps.s3.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final EditTimeDialog dialog;

	CancelClickListener(EditTimeDialog d) {
		dialog = d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
