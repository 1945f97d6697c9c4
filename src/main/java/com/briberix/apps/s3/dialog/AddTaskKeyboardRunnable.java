/*
 * When run, asks the input method service to show the soft keyboard for the dialog's name field;
 * AddTaskDialog posts it with a delay.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class AddTaskKeyboardRunnable implements Runnable {
    final AddTaskDialog dialog;

    AddTaskKeyboardRunnable(AddTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.dialog.nameEdit, 0);

    }
}
