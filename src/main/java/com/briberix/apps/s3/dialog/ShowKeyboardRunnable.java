/*
 * When run, asks the input method service to show the soft keyboard for an AddGroupDialog's name
 * field.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final AddGroupDialog dialog;

    ShowKeyboardRunnable(AddGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.dialog.nameEdit, 0);
    }
}
