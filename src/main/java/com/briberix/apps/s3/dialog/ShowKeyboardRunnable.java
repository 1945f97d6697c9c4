package com.briberix.apps.s3.dialog;

import android.view.inputmethod.InputMethodManager;

/**
 * Posted to open the soft keyboard on the group dialog's name field.
 */
class ShowKeyboardRunnable implements Runnable {
    final AddGroupDialog dialog;

    ShowKeyboardRunnable(AddGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.dialog.getContext().getSystemService("input_method")).showSoftInput(this.dialog.nameEdit, 0);
    }
}
