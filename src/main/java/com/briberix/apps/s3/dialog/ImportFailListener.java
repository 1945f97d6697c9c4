/*
 * Handles OK on the CSV parsing-error alert: it dismisses the alert, shows the import-failure
 * toast and closes the import dialog's activity.
 */
package com.briberix.apps.s3.dialog;

import android.content.DialogInterface;

import com.briberix.apps.sc.R;

class ImportFailListener implements DialogInterface.OnClickListener {
    final ImportDataDialog importDialog;

    ImportFailListener(ImportDataDialog dialog) {
        importDialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int button) {
        dialogInterface.dismiss();
        importDialog.showToast(R.string.import_fail);
        importDialog.closeActivity();
    }

}
